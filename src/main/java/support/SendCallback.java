package support;

import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.data.ChatMessage2;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

import app.dispatch.Logger2;

/**
 * Completion of a customer chat message send (kind 24, the only one). The temporary message shown
 * while sending is dropped either way: on success the sent message arrives from the server, on
 * failure the error is logged. The room is held weakly and may be gone by then.
 */
public final class SendCallback implements Blocks.CompletionBlock {
    public final WeakReference<CustomerChatRoomFragment> roomRef;
    public final int kind;
    public final ChatMessage2 message;

    public SendCallback(WeakReference<CustomerChatRoomFragment> roomRef, int kind, ChatMessage2 message) {
        this.roomRef = roomRef;
        this.kind = kind;
        this.message = message;
    }

    @Override
    public void d(boolean succeeded, Object result, Throwable error) {
        final CustomerChatRoomFragment room = this.roomRef.get();
        if (room == null)
            return;
        if (!succeeded)
            Logger2.error(room, "Failed to send chat message.");
        room.removeTemporaryMessage(this.message);
    }
}
