/*
 * Runnable that makes its owner's indicator visible when run; the switch sends case 0 and every
 * other caseId to that same call.
 */
package com.dorvano.client.layout.fragments.customer;

public final class DeferredRunnable implements Runnable {
    public final CustomerIdentitySelectionFragment owner;

    public final int caseId;

    public DeferredRunnable(CustomerIdentitySelectionFragment owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
            default:
                owner.setIndicatorVisible(true);
        }
    }
}
