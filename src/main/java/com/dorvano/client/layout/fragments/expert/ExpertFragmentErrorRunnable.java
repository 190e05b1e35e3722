/*
 * Runnable that reports an outcome on an ExpertSelectionFragment, chosen by mode: mode 0 shows a
 * failed-save snackbar, mode 1 pops two entries off the navigator, and any other mode logs an
 * operator-search failure and shows a snackbar for it.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import com.dorvano.client.layout.FragmentStackController;

import app.dispatch.Logger2;
import com.google.android.material.snackbar.Snackbar;

public final class ExpertFragmentErrorRunnable implements Runnable {
    public final int mode;
    public final ExpertSelectionFragment owner;

    public ExpertFragmentErrorRunnable(ExpertSelectionFragment fragment, int i2) {
        this.mode = i2;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ExpertSelectionFragment expertSelectionFragment = this.owner;
                View v2 = expertSelectionFragment.D();
                // When D() returns null no snackbar is shown and the message is dropped.
                if (v2 != null) {
                    Snackbar.make(v2, "Failed to save.", -1).show();
                    return;
                }
                return;
            case 1:
                ExpertSelectionFragment expertSelectionFragment2 = this.owner;
                FragmentStackController navigationController = expertSelectionFragment2.getActivityNavigator();
                // Without a navigator nothing is popped.
                if (navigationController != null) {
                    navigationController.popCount(2);
                    return;
                }
                return;
            default:
                ExpertSelectionFragment expertSelectionFragment3 = this.owner;
                Logger2.logError(expertSelectionFragment3, "Failed to search chat channel operators.");
                View v3 = expertSelectionFragment3.D();
                if (v3 != null) {
                    Snackbar.make(v3, "Failed to search operators.", -1).show();
                    return;
                }
                return;
        }
    }

    /**
     * This constructor always selects mode 2, the search-failure branch; the throwable is not
     * stored.
     */
    public ExpertFragmentErrorRunnable(ExpertSelectionFragment fragment, Throwable th) {
        this.mode = 2;
        this.owner = fragment;
    }
}
