/*
 * Saves a chosen company as the default on a CustomerActivity and then continues. Kind 0 shows the
 * customer screen, and any other kind requests a queue join with null. Both branches save first,
 * so the follow-up step runs after the default company is stored.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ActivityStep implements BaseObserver.ExecutionBlock {

    public final int kind;
    public final String companyId;
    public final String companyName;

    public ActivityStep(int kind, String companyId, String companyName) {
        this.kind = kind;
        this.companyId = companyId;
        this.companyName = companyName;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                CustomerActivity.saveDefaultCompany((CustomerActivity) target, this.companyId, this.companyName);
                CustomerActivity activity = (CustomerActivity) target;
                activity.showCustomerFragment();
                return;
            default:
                CustomerActivity.saveDefaultCompany((CustomerActivity) target, this.companyId, this.companyName);
                CustomerActivity activity2 = (CustomerActivity) target;
                activity2.onQueueJoinRequested(null);
        }
    }
}
