/*
 * Turns each chat-manager callback into a small block carrying a kind code and part of the
 * callback's data, and passes it with null to the inherited v call. The observer keeps no state of
 * its own beyond the target it hands to its superclass.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.List;

public final class ActivityEventObserver extends BaseObserver implements com.dorvano.core.managers.ChatListener {

    public ActivityEventObserver(Object target) {
        super(target);
    }

    @Override
    public final void onSessionReady(com.dorvano.core.managers.ExpertCoreManager coreManager) {
        v(new ActivityActionBlock(12, coreManager), null);
    }

    @Override
    public final void onConnectionChanged(com.dorvano.core.managers.AppLifecycleManager appManager, boolean isReady) {
        // Only the readiness flag is kept; the manager argument is dropped.
        v(new app.bridge.FlagOption(isReady, 4), null);
    }

    @Override
    public final void onSessionNotice(com.dorvano.core.managers.AppLifecycleManager appManager, com.dorvano.data.ChatRoomMessage message, String messageId, boolean isArrived) {
        // Only the message is forwarded; messageId and isArrived are not used.
        v(new DataDispatchBlock(message, 4), null);
    }

    @Override
    public final void onChannelsAdded(List channels) {
        // Added and removed channels go through the same block type, with kind 0 for added and
        // kind 1 for removed.
        v(new ExpertUiBlock(0, channels), null);
    }

    @Override
    public final void onChannelsRemoved(List channels) {
        v(new ExpertUiBlock(1, channels), null);
    }

    @Override
    public final void onProfileUpdated(com.dorvano.data.ExpertRecord expert) {
        v(new ActivityActionBlock(11, expert), null);
    }
}
