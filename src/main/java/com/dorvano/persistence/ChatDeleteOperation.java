/*
 * Runs one chat-message storage step as a block: either it deletes the stored row for a message
 * and then calls the completion, or it saves the message through ChatRoomsStore.
 */
package com.dorvano.persistence;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.roots.AppContext;

import com.jackfelle.jfkit.data.Blocks;

/**
 * kind 0 deletes the message row by client ID; any other kind stores the message through
 * ChatRoomsStore.saveMessage instead.
 */
public final class ChatDeleteOperation implements Blocks.Block {

    public final int kind;
    public final ChatRoomMessage message;
    public final Blocks.Block completion;

    public ChatDeleteOperation(ChatRoomMessage message, Blocks.Block completion, int kind) {

        this.kind = kind;
        this.message = message;
        this.completion = completion;
    }

    @Override
    public final void b() {

        switch (this.kind) {

            case 0: {

                // The client ID is used both to select the row to delete and as the ID passed to
                // ImageStore.
                String[] selectionArgs = new String[] {this.message.getClientId()};

                boolean deleted = AppContext.get().getContentResolver().delete(
                        Database.CHAT_MESSAGE_URI, "unique_id = ?", selectionArgs) > 0;

                // A null bitmap is saved under that ID only when a row was actually removed.
                if (deleted) {
                    ImageStore.saveBitmap(
                            AppContext.get(), null, selectionArgs[0], "chat");
                }

                // The completion runs whether or not a row matched; observers are notified after
                // it, and only if something was deleted.
                ChatRoomsStore.invokeBlock(this.completion, null);

                if (deleted) {
                    ChatRoomsStore.notifyChanged(false);
                }
                return;
            }

            default:
                ChatRoomsStore.saveMessage(this.message, true, this.completion);
        }
    }
}
