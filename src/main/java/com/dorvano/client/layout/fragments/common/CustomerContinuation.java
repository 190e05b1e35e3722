package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;

import java.util.Comparator;

/**
 * Orders chat room messages by date, oldest first; a message without a date comes first.
 */
public final class CustomerContinuation implements Comparator<ChatRoomMessage> {
    @Override
    public final int compare(ChatRoomMessage first, ChatRoomMessage second) {
        if (first.getDate() == null) {
            return second.getDate() == null ? 0 : -1;
        }
        if (second.getDate() == null) {
            return 1;
        }
        return first.getDate().compareTo(second.getDate());
    }
}
