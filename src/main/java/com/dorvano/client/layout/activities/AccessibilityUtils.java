package com.dorvano.client.layout.activities;

import com.dorvano.data.AssistanceStarted;

/**
 * Starts an assistance on ExpertActivity from the UI thread. Kind 0 comes from the manager's
 * session update, kind 1 from the answer to a room request; both open the call the same way.
 */
public final class AccessibilityUtils implements Runnable {

    public final ExpertActivity activity;
    public final AssistanceStarted assistance;
    public final int kind;

    public AccessibilityUtils(final ExpertActivity activity, final AssistanceStarted assistance, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.assistance = assistance;
    }

    @Override
    public final void run() {
        this.activity.startAssistance(this.assistance);
    }
}
