/*
 * Runs one step of a customer-deletion flow, chosen by kind. Kind 0 sends a null default-customer
 * notice and then schedules kind 1 on BackgroundExecutor. Kind 1 deletes the customer with a
 * MultiMessageUpdateTask of kind 1 as its completion. Any other kind sends a notice carrying the
 * customer and executes a MultiMessageUpdateTask of kind 0.
 */
package com.dorvano.client.layout.activities;

public final class CustomerStepRunnable implements Runnable {

    public final int kind;
    public final CustomerActivity activity;
    public final com.dorvano.data.Customer customer;
    public final Runnable callback;

    public CustomerStepRunnable(CustomerActivity activity, com.dorvano.data.Customer customer, Runnable callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.customer = customer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final int NONE = CustomerActivity.NONE;

                com.dorvano.persistence.PersistenceStore.notifyDefaultCustomer(null);
                // The follow-up step reuses the same activity, customer and callback, so deletion
                // starts only after the null notice has been sent.
                utils.BackgroundExecutor.execute(new CustomerStepRunnable(this.activity, this.customer, this.callback, 1));
                return;
            case 1:
                final int NONE2 = CustomerActivity.NONE;

                activity.deleteCustomer(customer, new MultiMessageUpdateTask(activity, callback, 1));
                return;
            default:
                final int NONE3 = CustomerActivity.NONE;

                com.dorvano.persistence.PersistenceStore.notifyDefaultCustomer(customer);
                utils.BackgroundExecutor.execute(new MultiMessageUpdateTask(activity, callback, 0));
        }
    }
}
