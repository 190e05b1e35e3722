/*
 * Queued as a Runnable, it builds an AccountCallback for one account and passes it with null to
 * observer.v.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.Customer;

// Hands an account action to the observed fragment; the mode picks the callback mode.
public final class ObserverDispatchTask implements Runnable {

    public final CustomerObserver observer;
    public final Customer account;
    public final int mode;

    public ObserverDispatchTask(final CustomerObserver observer, final Customer account, final int mode) {
        super();
        this.mode = mode;
        this.observer = observer;
        this.account = account;
    }

	@Override
	public final void run() {
        switch (mode) {
            case 0: {
                // The mode is inverted here. Mode 0 yields callback mode 1, which asks for a
                // delete confirmation, and any other value yields callback mode 0, which starts
                // the hosted job.
                observer.v(new AccountCallback(account, 1), null);
                return;
            }
            default: {
                observer.v(new AccountCallback(account, 0), null);
            }
        }
	}
}
