/*
 * Delivers a channel list change to one ChatListener: kind 0 reports the list as added, and every
 * other kind reports it as removed.
 */
package com.dorvano.core.managers;

import com.jackfelle.jfkit.utilities.Observers;

import java.util.List;

public final class ChannelListNotification implements Observers.NotificationBlock {

    public final int kind;

    /**
     * The list passed to the listener in both the added and removed cases.
     */
    public final List channels;

    public final List otherChannels;

    public ChannelListNotification(ExpertCoreManager manager, List channels, List otherChannels, int kind) {
        this.kind = kind;
        this.channels = channels;
        this.otherChannels = otherChannels;
    }

    /**
     * obj must be a ChatListener; the cast is unchecked.
     */
    @Override // com.jackfelle.jfkit.utilities.Observers.NotificationBlock
    public final void a_5(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = this.channels;
                ((ChatListener) obj).onChannelsAdded(list);
                return;
            }
            default: {
                List list = this.channels;
                ((ChatListener) obj).onChannelsRemoved(list);
                return;
            }
        }
    }
}
