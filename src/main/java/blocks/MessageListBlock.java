package blocks;

import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.List;

/**
 * Hands fetched messages to a chat room, which shows them among its own (kind 2: the context of a
 * quote, fetched from the service).
 */
public final class MessageListBlock implements Utilities.IfLetBlock {
    public final int kind;
    public final List<ChatRoomMessage> messages;

    public MessageListBlock(int kind, List<ChatRoomMessage> messages) {
        this.kind = kind;
        this.messages = messages;
    }

    @Override
    public final void a_5(Object room) {
        ((ChatRoomFragment) room).addMessages(this.messages);
    }
}
