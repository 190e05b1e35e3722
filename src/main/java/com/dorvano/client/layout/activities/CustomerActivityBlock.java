/*
 * Runs one of seven actions against a single CustomerActivity when b is invoked, chosen by type.
 * The action is a fixed "Request denied." message, a UI-thread task, a sign-out log line, or one
 * of the activity's static helpers; any type outside 0 to 5 calls clearAssistanceLaunched.
 */
package com.dorvano.client.layout.activities;

import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Block that performs one of several CustomerActivity actions, selected by its type.
 */
public final class CustomerActivityBlock implements Blocks.Block {

    public final CustomerActivity activity;
    public final int type;

    public CustomerActivityBlock(CustomerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void b() {
        switch (type) {
            case 0: {
                int i = CustomerActivity.NONE;
                activity.showMessage(null, "Request denied.");
                break;
            }
            case 1: {
                int i = CustomerActivity.NONE;
                // Hands CustomerActivityTask type 4 to runOnUiThread, which runs it immediately
                // only if b is already on the UI thread and otherwise posts it.
                activity.runOnUiThread(new CustomerActivityTask(activity, 4));
                break;
            }
            case 2:
                CustomerActivity.clearLocationRequest(activity);
                break;
            case 3: {
                int i = CustomerActivity.NONE;
                Logger2.info(activity, "Signed out properly.");
                break;
            }
            case 4:
                CustomerActivity.onExitedCompanyQueue(activity);
                break;
            case 5:
                CustomerActivity.finishIfRequested(activity);
                break;
            default:
                CustomerActivity.clearAssistanceLaunched(activity);
                break;
        }
    }
}
