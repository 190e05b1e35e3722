/*
 * A Runnable that refreshes a CustomerHomeFragment's notification badge when it runs, and only if
 * the fragment's view is available at that moment. That check means a copy that fires after the
 * view is gone does nothing.
 */
package com.dorvano.client.layout.fragments.customer;

public final class DelayedRefreshTask implements Runnable {
    public final int refreshInterval;
    public final CustomerHomeFragment fragment;

    public DelayedRefreshTask(CustomerHomeFragment customerHomeFragment, int interval) {
        this.refreshInterval = interval;
        this.fragment = customerHomeFragment;
    }

    @Override
    public final void run() {
        // Every case here, for 0, 1 and any other value, checks the view and refreshes the badge
        // in the same way, so the value passed in does not change the result.
        switch (this.refreshInterval) {
            case 0:
                CustomerHomeFragment customerHomeFragment = this.fragment;
                if (customerHomeFragment.isViewAvailable()) {
                    customerHomeFragment.refreshNotificationBadge();
                    return;
                }
                return;
            case 1:
                CustomerHomeFragment customerHomeFragment2 = this.fragment;
                if (customerHomeFragment2.isViewAvailable()) {
                    customerHomeFragment2.refreshNotificationBadge();
                    return;
                }
                return;
            default:
                CustomerHomeFragment customerHomeFragment3 = this.fragment;
                if (customerHomeFragment3.isViewAvailable()) {
                    customerHomeFragment3.refreshNotificationBadge();
                    return;
                }
                return;
        }
    }
}
