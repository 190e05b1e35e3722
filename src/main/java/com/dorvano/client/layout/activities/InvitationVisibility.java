package com.dorvano.client.layout.activities;

import com.dorvano.core.managers.ExpertCoreManager;

import java.util.List;

/**
 * Runs on the expert screen's main thread after the customer queue changed (mode 0: the home list
 * and its badge show the new queue) or the chat channels changed (mode 1: the channels tab badge is
 * recounted over all channels the manager holds).
 */
public final class InvitationVisibility implements Runnable {
    public final ExpertActivity activity;
    public final List channels;
    public final int mode;

    public InvitationVisibility(ExpertActivity activity, List channels, int mode) {
        this.activity = activity;
        this.channels = channels;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.activity.updateOperatorList(this.channels);
            return;
        }
        this.activity.updateBadgeCount(ExpertActivity.countUnread(ExpertCoreManager.getInstance().getChatChannels()));
    }
}
