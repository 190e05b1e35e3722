/*
 * Reacts to account and profile change notifications by comparing the identifier of the old and
 * new object, and dispatches a routed callback only when that identifier changes. Both handlers
 * follow the same steps: unwrap the lazy values, compare, then dispatch.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;

import java.util.Objects;

public final class DataObserver extends BaseObserver implements PersistenceTarget {

    public DataObserver(Object mediator) {
        super(mediator);
    }

    @Override
    public final void onAccountChanged(Lazy previousAccount, Lazy currentAccount) {
        Customer previousCustomer = previousAccount == null ? null : (Customer) previousAccount.get();
        Customer currentCustomer = currentAccount == null ? null : (Customer) currentAccount.get();

        Object previousId = previousAccount != null ? previousCustomer.code : null;
        Object currentId = currentAccount != null ? currentCustomer.code : null;

        // Objects.equals treats two nulls as equal. Going from no account to no account dispatches
        // nothing, while going from null to a customer with code "C1" counts as a change and
        // dispatches.
        boolean isSameId = Objects.equals(previousId, currentId);

        if (!isSameId)
            v(new ExpertCallbackRouter(16), null);
    }

    @Override
    public final void onProfileChanged(Lazy previousProfile, Lazy currentProfile) {
        Company previousCompany = previousProfile == null ? null : (Company) previousProfile.get();
        Company currentCompany = currentProfile == null ? null : (Company) currentProfile.get();

        Object previousId = previousProfile != null ? previousCompany.id : null;
        Object currentId = currentProfile != null ? currentCompany.id : null;

        // Profiles follow the same rule, keyed on the company id rather than the customer code.
        boolean isSameId = Objects.equals(previousId, currentId);

        if (!isSameId)
            v(new ExpertCallbackRouter(15), null);
    }
}
