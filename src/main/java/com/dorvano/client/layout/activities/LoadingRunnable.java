/*
 * Turns on the SettingsFragment's indicator when run.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.common.SettingsFragment;

/**
 * Runnable that shows the fragment's indicator; type 0 tolerates a missing fragment.
 */
public final class LoadingRunnable implements Runnable {

    public final SettingsFragment fragment;
    public final int type;

    public LoadingRunnable(SettingsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Any nonzero type calls the fragment directly, so a null fragment throws
        // NullPointerException here; type 0 checks for null first and then does nothing.
        if (type != 0) {
            int number = ExpertActivity.RESULT_NONE;
            fragment.setIndicatorVisible(true);
        } else {
            int number2 = CustomerActivity.NONE;
            if (fragment != null) {
                fragment.setIndicatorVisible(true);
            }
        }
    }
}
