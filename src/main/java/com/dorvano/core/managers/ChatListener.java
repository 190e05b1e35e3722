/*
 * Callbacks for chat channel, member, operator and profile events, on top of SessionObserver's
 * connection and notice events. Every method has an empty default body, so a listener overrides
 * only the events it handles.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;

import java.util.List;

public interface ChatListener extends SessionObserver {
    default void onChannelChanged(ChatRoomCustomerUpdate chatRoomCustomerUpdate) {
    }

    /**
     * Called for SessionBlock kind 1 with the manager stored in that block.
     */
    default void onSessionReady(ExpertCoreManager expertCoreManager) {
    }

    /**
     * ChannelListNotification calls this for kind 0 and calls onChannelsRemoved for every other
     * kind.
     */
    default void onChannelsAdded(List list) {
    }

    default void onChannelError(String str) {
    }

    default void onChannelNotice(String str) {
    }

    default void onMemberUpdated(NamedValue namedValue) {
    }

    default void onChannelsRemoved(List list) {
    }

    default void onOperatorUpdated(TranslationSettings translationSettings) {
    }

    default void onProfileUpdated(ExpertRecord expertRecord) {
    }

    default void onStatusNotice(String str) {
    }
}
