/*
 * Runnable that shows a channel notification on its ExpertChatChannelInfoFragment, naming the
 * channel given at construction.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;

public final class ChannelNotificationRunnable implements Runnable {
    public final String channelName;
    /**
     * Selects the message in run(); only 0 is singled out, and every other value counts as the
     * second case.
     */
    public final int mode;
    public final ExpertChatChannelInfoFragment owner;

    public ChannelNotificationRunnable(ExpertChatChannelInfoFragment fragment, String str, int i2) {
        this.mode = i2;
        this.owner = fragment;
        this.channelName = str;
    }

    @Override
    public final void run() {
        // Mode 0 shows the kick notification text, and any other mode shows the delete
        // notification text, both with the same channel name.
        switch (this.mode) {
            case 0:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment = this.owner;
                String channelName = this.channelName;
                expertChatChannelInfoFragment.showChannelError(R.string.channel_kick_notification, channelName);
                return;
            default:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment2 = this.owner;
                String channelName2 = this.channelName;
                expertChatChannelInfoFragment2.showChannelError(R.string.channel_delete_notification, channelName2);
                return;
        }
    }
}
