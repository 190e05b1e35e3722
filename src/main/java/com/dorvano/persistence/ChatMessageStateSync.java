/*
 * Saves a chat message's state change in two steps, both done by instances of this block. The
 * mode-0 instance clears the read flag on the message's attachment and hands it to
 * ChatRoomsStore.saveMessageAsync, with a mode-1 instance as the completion. The mode-1 instance
 * logs the message's client id and reports true to the shared OperationCompletion.
 */
package com.dorvano.persistence;

import app.dispatch.Logger2;

import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Arrays;
import java.util.Locale;

public final class ChatMessageStateSync implements Blocks.Block {

    /**
     * 0 runs the save step; any other value runs the logging step. Only the constructors set it.
     */
    public final int mode;
    public final ChatRoomMessage message;
    public final String logTag;
    public final OperationCompletion completion;

    public ChatMessageStateSync(ChatRoomMessage message, String logTag, OperationCompletion completion) {
        super();
        this.mode = 0;
        this.message = message;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * Takes the same arguments as the first constructor in another order, and this order selects
     * mode 1.
     */
    public ChatMessageStateSync(String logTag, ChatRoomMessage message, OperationCompletion completion) {
        super();
        this.mode = 1;
        this.logTag = logTag;
        this.message = message;
        this.completion = completion;
    }

    @Override
    public final void b() {
        switch(this.mode) {
            case 0: {
                ChatRoomMessage message = this.message;
                ChatMessage2 attachment = message.getAttachment();
                attachment.setRead(false);
                // The follow-up block keeps the same tag, message and completion, so the
                // completion is reached only through the block the store is given here.
                ChatRoomsStore.saveMessageAsync(attachment, new ChatMessageStateSync(this.logTag, message, this.completion));
                return;
            }
            default: {
                Locale locale = Locale.US;
                String s = String.format(locale, "Chat message state synced. [identifier = \'%s\']", Arrays.copyOf(new Object[]{this.message.getClientId()}, 1));
                Logger2.info(this.logTag, s);
                // This block only ever reports true; it has no failure report.
                this.completion.f(true);
            }
        }
    }
}
