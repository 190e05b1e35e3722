package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceStore;

/**
 * Last step of a change of identity, on the main thread: kind 0 follows a new default customer,
 * who is connected once the screen is ready; kind 1 follows a deletion, which left no default
 * customer, so the app goes on as a guest. Both refresh the screen, then run the callback.
 */
public final class MultiMessageUpdateTask implements Runnable {

    public final CustomerActivity activity;
    public final Runnable callback;
    public final int kind;

    public MultiMessageUpdateTask(CustomerActivity activity, Runnable callback, int kind) {
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(() -> {
            if (this.kind == 0) {
                final Customer customer = PersistenceStore.getDefaultCustomer();
                if (customer != null) {
                    this.activity.connectWhenReady(customer);
                }
            } else {
                this.activity.connectAsGuest();
            }
            this.activity.updateInterface();
            if (this.callback != null) {
                this.callback.run();
            }
        });
    }
}
