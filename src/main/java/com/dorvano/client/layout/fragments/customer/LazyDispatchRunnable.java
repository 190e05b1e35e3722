/*
 * Reads a lazily provided value and stores it on a CustomerHomeFragment. Type 0 casts the value to
 * Customer and passes it to setAccount; any other type casts it to Company and passes it to
 * setCompany. The Lazy is resolved only when run executes, not when the runnable is built, and a
 * null provider passes null to the setter.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.utilities.Lazy;

public final class LazyDispatchRunnable
    implements Runnable
{
    public final int                                                    type;
    public final CustomerHomeFragment                                   owner;
    /**
     * May be null; a wrong value class for the type fails at the cast in run.
     */
    public final Lazy<?>                                                valueProvider;

    public LazyDispatchRunnable(
        final CustomerHomeFragment              owner,
        final Lazy<?>                           valueProvider,
        final int                               type)
    {
        this.type          = type;
        this.owner         = owner;
        this.valueProvider = valueProvider;
    }

    @Override
    public void run()
    {
        final Customer                                                    account;
        final Company                                                     company;

        switch (type) {
            case 0 -> {
                account = valueProvider == null ? null : (Customer)valueProvider.get();
                owner.setAccount(account);

                break;
            }

            default -> {
                company = valueProvider == null ? null : (Company)valueProvider.get();
                owner.setCompany(company);
            }
        }
    }
}
