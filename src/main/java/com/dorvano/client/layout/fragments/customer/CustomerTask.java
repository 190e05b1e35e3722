package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * The reply button of a message's dialog: the message becomes the quote of the composer. The kind
 * tells which message dialog built it; both reply the same way.
 */
public final class CustomerTask implements Blocks.Block {

    public final WeakReference<CustomerChatRoomFragment> roomRef;
    public final ChatRoomMessage message;
    public final int kind;

    public CustomerTask(WeakReference<CustomerChatRoomFragment> roomRef, ChatRoomMessage message, int kind) {
        this.roomRef = roomRef;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void b() {
        final CustomerChatRoomFragment room = this.roomRef.get();
        if (room != null) {
            room.swapQuoteKey(this.message.getClientId());
        }
    }
}
