/*
 * Handles both outcomes of a company-info request while holding the CustomerActivity only weakly.
 * On success it posts a dialog runnable to the UI thread; on failure it passes the weak reference
 * and the owner to CustomerActivity.onQueueJoinFailed.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakActivityCallback2 implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final WeakReference activityRef;
    public final QueueOwner owner;

    public WeakActivityCallback2(WeakReference activityRef, QueueOwner owner) {
        this.activityRef = activityRef;
        this.owner = owner;
    }

    @Override
    public void a_5(Object result) {
        com.dorvano.data.CompanyInfo payload = (com.dorvano.data.CompanyInfo) result;
        final int NONE = CustomerActivity.NONE;
        CustomerActivity activity = (CustomerActivity) activityRef.get();
        // If the activity has already been garbage-collected, the result is dropped and nothing is
        // posted.
        if (activity == null) {
            return;
        }
        // The payload is handed off through runOnUiThread, so the dialog runnable runs on the UI
        // thread even when this callback does not.
        activity.runOnUiThread(new ErrorDialogRunnable(5, activity, owner, payload));
    }

    @Override
    public void i(Throwable error) {
        // The reference itself is passed rather than the activity, so nothing is dereferenced in
        // this method.
        CustomerActivity.onQueueJoinFailed(activityRef, owner, error);
    }
}
