/*
 * Appends the captured chat room message to the list passed as the argument and reports
 * Boolean.TRUE. Every kind value takes the same path, so kind does not change the result.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChatRoomMessage;

import functions.MessageFilter;

import java.util.List;

public final class AddToListFunction implements MessageFilter {
    public final int kind;
    public final ChatRoomMessage item;

    public AddToListFunction(ChatRoomMessage chatRoomMessage, int i) {
        this.kind = i;
        this.item = chatRoomMessage;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        ChatRoomMessage chatRoomMessage = this.item;
        // The argument must be a mutable List, since a fixed-size or unmodifiable list makes add
        // throw. Duplicates are not checked, so applying this twice adds the message twice.
        List list = (List) obj;
        switch (i) {
            case 0:
                int flag = ExpertChatRoomFragment.FLAG_NONE;
                list.add(chatRoomMessage);
                return Boolean.TRUE;
            case 1:
                int flag2 = ExpertChatRoomFragment.FLAG_NONE;
                list.add(chatRoomMessage);
                return Boolean.TRUE;
            default:
                int flag3 = ExpertChatRoomFragment.FLAG_NONE;
                list.add(chatRoomMessage);
                return Boolean.TRUE;
        }
    }
}
