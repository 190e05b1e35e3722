/*
 * Reacts to the result of syncing one stored chat message. On success it takes the message the
 * sync returned, marks it DOUBLE_VIEWED, copies its image when it is an image message, and queues
 * deletion of the original local message with a DeferredTask that carries the new message, logTag,
 * callback and both identifiers. On failure it logs the identifier, queues deletion of an image
 * message whose image or bitmap is missing, and passes false to callback.
 */
package com.dorvano.persistence;

import android.content.Context;

import app.dispatch.Logger2;

import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;

import java.util.Locale;

public final class ChatChannelSyncBlock
    implements Blocks.SuccessBlock,
        Blocks.FailureBlock {

    public final String logTag;
    public final ChatMessage message;
    public final String messageIdentifier;
    public final CompositeBlock callback;

    public ChatChannelSyncBlock(final String logTag,
                                final ChatMessage message,
                                final String messageIdentifier,
                                final CompositeBlock callback) {
        this.logTag = logTag;
        this.message = message;
        this.messageIdentifier = messageIdentifier;
        this.callback = callback;
    }

    /**
     * Sets the same fields as the other constructor; only the order of messageIdentifier and
     * message differs, and because their types differ a call cannot pick the wrong one.
     */
    public ChatChannelSyncBlock(final String logTag,
                                final String messageIdentifier,
                                final ChatMessage message,
                                final CompositeBlock callback) {
        this.logTag = logTag;
        this.messageIdentifier = messageIdentifier;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void a_5(final Object result) {
        // The cast throws ClassCastException if the success result is not a ChatMessage. The image
        // copy is given logTag as its identifier, the new message's unique id, and "chatO2O"
        // twice.
        final ChatMessage newMessage = (ChatMessage) result;
        final String adaptId = newMessage.getUniqueId();
        newMessage.setState(MessageStatus.DOUBLE_VIEWED);
        final MessageType dataType = newMessage.getType();
        if (dataType == MessageType.IMAGE) {
            Context context = AppContext.getContext();
            String identifier = logTag;
            ImageStore.copyImage(context, identifier, "chatO2O", adaptId, "chatO2O");
        }
        final Blocks.Block deleteCompletionBlock = new DeferredTask(newMessage, logTag, callback, messageIdentifier, adaptId, 14);
        ChatChannelsStore.deleteMessageAsync(message, deleteCompletionBlock);
    }

    @Override
    public final void i(final Throwable error) {
        Locale locale = Locale.US;
        String fmt = "Failed to sync chat channel message. [identifier = '" + messageIdentifier + "']";
        Logger2.logError(logTag, fmt);
        final ChatMessage unsentMessage = message;
        if (unsentMessage.getType() == MessageType.IMAGE) {
            final Image unsentImage = unsentMessage.getImage();
            if (unsentImage == null || unsentImage.getImage() == null) {
                Logger2.logWarning(logTag, "Deleting corrupted chat channel message. [identifier = '" + messageIdentifier + "']");
                ChatChannelsStore.deleteMessageAsync(unsentMessage, null);
            }
        }
        callback.f(false);
    }
}
