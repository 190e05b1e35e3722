/*
 * Handles the result of syncing one stored chat message. On success the returned message's client
 * id is used: for image messages the image is copied through ImageStore under that id. The stored
 * message is then deleted, with a DeferredTask as the deletion's completion; the task carries the
 * returned message, the identifier, the tag and the completion. On failure the error is logged. A
 * stored message that has nothing to show is deleted. The shared OperationCompletion is then told
 * false.
 */
package com.dorvano.persistence;

import android.text.TextUtils;

import app.dispatch.Logger2;

import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageType;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Arrays;
import java.util.Locale;

public final class ChatMessageSyncCallbacks implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final String logTag;
    public final ChatRoomMessage message;
    public final String identifier;
    public final OperationCompletion completion;

    public ChatMessageSyncCallbacks(String logTag, ChatRoomMessage message, String identifier, OperationCompletion completion) {
        super();
        this.logTag = logTag;
        this.message = message;
        this.identifier = identifier;
        this.completion = completion;
    }

    @Override
    public void a_5(Object arg4) {
        // The success value is the message the sync returned. Its client id, not the stored
        // message's id, names the copied image and goes into the follow-up task.
        ChatRoomMessage message = (ChatRoomMessage)arg4;
        String clientId = message.getClientId();
        if(message.getType() == MessageType.IMAGE) {
            ImageStore.copyImage(AppContext.getContext(), this.logTag, "chat", clientId, "chat");
        }

        // The deleted message is the stored one, not the one the sync returned. The completion is
        // reached only through the DeferredTask.
        ChatRoomsStore.deleteMessage(this.message, new DeferredTask(message, this.identifier, clientId, this.logTag, this.completion, 15));
    }

    @Override
    public void i(Throwable arg7) {
        Locale locale = Locale.US;
        String identifier = this.identifier;
        String message = String.format(locale, "Failed to sync chat message. [identifier = \'%s\']", Arrays.copyOf(new Object[]{identifier}, 1));
        Logger2.error(this.logTag, message);
        ChatRoomMessage message2 = this.message;
        MessageType type = message2.getType();
        // Corrupted means an IMAGE message with no image, or a TEXT message whose text is null or
        // empty. For example, a TEXT message with text "" is deleted and one with "hi" is kept.
        // Messages of other types are never deleted here.
        boolean corrupted = type == MessageType.IMAGE && message2.getImage() == null || type == MessageType.TEXT && TextUtils.isEmpty(message2.getText());
        if(corrupted) {
            message = this.logTag;
            String deletionMessage = String.format(locale, "Deleting corrupted chat message. [identifier = \'%s\']", Arrays.copyOf(new Object[]{identifier}, 1));
            Logger2.debug(message, deletionMessage);
            // The deletion has no completion, so nothing waits on it.
            ChatRoomsStore.deleteMessage(message2, null);
        }

        // False is reported whether or not a corrupted message was deleted.
        this.completion.f(false);
    }

    /**
     * Sets the same fields as the first constructor, with identifier and message in the other
     * order, so both constructors build the same object.
     */
    public ChatMessageSyncCallbacks(String logTag, String identifier, ChatRoomMessage message, OperationCompletion completion) {
        super();
        this.logTag = logTag;
        this.identifier = identifier;
        this.message = message;
        this.completion = completion;
    }
}
