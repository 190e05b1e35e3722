/*
 * Three-level rating in which each constant pairs a number from 1 to 3 with a display string.
 * get(int) maps a number back to its constant by matching getValue.
 */
package com.dorvano.data;

import com.jackfelle.jfkit.utilities.Utilities;

public enum AssistanceFeedback {

    BAD (1, "Bad"),
    NEUTRAL (2, "Neutral"),
    GOOD (3, "Good");

    //Instance variables

    private String _string;
    private int _value;

    //Instance variables

    //Computed properties

    public String getString() {

        return _string;
    }

    public int getValue() {

        return _value;
    }

    //Computed properties

    //Static methods

    public static AssistanceFeedback get(int value) {

        // For example, get(2) returns NEUTRAL. What a number outside 1 to 3 yields is decided by
        // Utilities.seekEnumValue.
        return Utilities.seekEnumValue(values(), v -> v.getValue() == value);
    }

    //Static methods

    //Constructors

    AssistanceFeedback(int value, String string) {

        _string = string;
        _value = value;
    }

    //Constructors
}
