/*
 * Runs one of two actions on a single ChatMessage. Mode 0 saves it through ChatChannelsStore with
 * the stored callback. Any other mode deletes its one-to-one rows by unique ID, removes the
 * matching image from the "chatO2O" image domain, and then hands the callback to
 * ChatChannelsStore.
 */
package com.dorvano.persistence;

import com.dorvano.data.ChatMessage;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

/**
 * A {@link Blocks.Block} that either saves a chat message or deletes a one-to-one chat message with its image, depending on its mode.
 */
public final class O2OMessageDeleteBlock implements Blocks.Block {

    public O2OMessageDeleteBlock(final ChatMessage message, final Blocks.Block callback, final int mode) {
        this.mode = mode;
        this.message = message;
        this.callback = callback;
    }

    public final int mode;
    public final ChatMessage message;
    public final Blocks.Block callback;

    @Override
    public final void b() {

        final ChatMessage message = this.message;
        switch (this.mode) {
            case 0: {
                ChatChannelsStore.saveMessage(message, true, this.callback);
                break;
            }
            default: {
                final String messageId = message.getUniqueId();
                // The ID is bound as a ? argument instead of being written into the SQL, and
                // result is true when at least one row was removed.
                final boolean result = AppContext.getContext().getContentResolver().delete(Database.CHAT_O2O_MESSAGE_URI, ChatO2OMessageColumns.UNIQUE_ID + " = ?", new String[] { messageId }) > 0;
                if (result) {
                    // A null bitmap makes saveBitmap delete the file named after the message ID
                    // plus .png, and this happens only after rows were actually removed.
                    ImageStore.saveBitmap(AppContext.getContext(), null, messageId, "chatO2O");
                }
                // The callback is queued whether or not anything was deleted, while change
                // observers are notified only when rows were removed.
                ChatChannelsStore.enqueueBlock(this.callback, null);
                if (result) {
                    ChatChannelsStore.notifyChanged();
                }
            }
        }
    }
}
