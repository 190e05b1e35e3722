/*
 * Immutable value holding a company name and a count of available operators. Both are set once in
 * the constructor and exposed through getters.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

public class AssistanceEnterQueueData extends AppObject {

    //Instance variables

    private String _companyName;
    /**
     * Stored exactly as passed in; the constructor applies no range check.
     */
    private int _numberOfAvailableOperators;

    //Instance variables

    //Computed properties

    public String getCompanyName() {

        return _companyName;
    }

    public int getNumberOfAvailableOperators() {

        return _numberOfAvailableOperators;
    }

    //Computed properties

    //Constructors

    public AssistanceEnterQueueData(String companyName, int numberOfAvailableOperators) {
        super(false);

        _companyName = companyName;
        _numberOfAvailableOperators = numberOfAvailableOperators;
    }

    //Constructors
}
