package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.data.ChatRoomMessage;

/**
 * What a chat room's rows ask of the room they are shown in (the chat room fragments).
 */
public interface ChatRoomCallbacks {
    void scrollToMessage(ChatRoomMessage message);

    /**
     * Offers the actions of a message; true only when they were shown.
     */
    boolean showMessageActions(ChatRoomMessage message, boolean isLongClick);

    /**
     * Selecting a row (a long click) offers the actions of its message; deselecting offers none.
     */
    default Boolean setItemSelected(ChatRoomMessage message, boolean selected) {
        return selected && showMessageActions(message, true);
    }
}
