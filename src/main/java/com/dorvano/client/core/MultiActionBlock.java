/*
 * A Block whose mode chooses one of three actions on its payload. Mode 0 runs an ArrayList of
 * blocks in order, which replays the pending messages of CustomerIncomingChatHandler. Mode 1 marks
 * a message's attachment as read and DOUBLE_VIEWED and saves it. Any other mode sets a Hook to
 * null.
 */
package com.dorvano.client.core;

import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.persistence.ChatRoomsStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.ArrayList;

public final class MultiActionBlock implements Blocks.Block {
    public final int mode;
    public final Object payload;

    public MultiActionBlock(final int mode, final Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0:
                // Blocks run one after another on the current thread, so a block that throws stops
                // the rest.
                for (final Blocks.Block block : (ArrayList<Blocks.Block>) this.payload) {
                    block.b();
                }

                break;
            case 1:
                final ChatRoomMessage message = (ChatRoomMessage) this.payload;
                final ChatMessage2 chatMessage = message.getAttachment();

                // The read flag and the state are both set before the single asynchronous save.
                chatMessage.setRead(true);
                chatMessage.setState(MessageStatus.DOUBLE_VIEWED);

                ChatRoomsStore.saveMessageAsync(chatMessage, null);
                break;
            default:
                ((Hook<?>) this.payload).set(null);
                break;
        }
    }
}
