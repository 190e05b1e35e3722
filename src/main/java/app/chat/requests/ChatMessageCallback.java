/*
 * Reports the outcome of sending a chat channel message to a completion, logging it with a log tag
 * and the room id. The failure path i passes the error on unchanged and picks its log wording by
 * kind: 0 for a text message, any other value for an image message. The success path a_5 takes the
 * identifier the server returned, builds a copy of the message with that identifier and the SERVER
 * state, and hands the copy to the completion.
 */
package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageStatus;

import java.util.Locale;

public final class ChatMessageCallback implements Blocks.FailureBlock, Blocks.SuccessBlock {
    /**
     * Selects the failure log wording only: 0 means a text message and every other value an image
     * message; a_5 does not read it.
     */
    public final int kind;
    public final LogTagSupplier logTag;
    public final String roomId;
    public final ChatMessage message;
    public final Blocks.Completion completion;

    public ChatMessageCallback(LogTagSupplier logTagSupplier, String str, ChatMessage chatMessage, Blocks.Completion completion, int i10) {
        this.kind = i10;
        this.logTag = logTagSupplier;
        this.roomId = str;
        this.message = chatMessage;
        this.completion = completion;
    }

    @Override
    public void i(Throwable th2) {
        int i10 = this.kind;
        Blocks.Completion completion = this.completion;
        LogTagSupplier logTagSupplier = this.logTag;
        String str = this.roomId;
        ChatMessage chatMessage = this.message;
        switch (i10) {
            case 0:
                Locale locale = Locale.US;
                String identifier = chatMessage.getIdentifier();
                Logger2.logError(logTagSupplier, "Failed to send chat channel text message. [roomID = '" + str + "'; identifier = '" + identifier + "']");
                completion.executeWithError(th2, false);
                return;
            default:
                Locale locale2 = Locale.US;
                String identifier2 = chatMessage.getIdentifier();
                Logger2.logError(logTagSupplier, "Failed to send chat channel image message. [roomID = '" + str + "'; identifier = '" + identifier2 + "']");
                completion.executeWithError(th2, false);
                return;
        }
    }

    @Override
    public void a_5(Object obj) {
        // The success value must be a String, the identifier assigned by the server; any other
        // type throws ClassCastException here.
        String str = (String) obj;
        Locale locale = Locale.US;
        String identifier = this.message.getIdentifier();
        Logger2.logInfo(this.logTag, "Chat channel text message sent. [roomID = '" + this.roomId + "'; newIdentifier = '" + str + "'; oldIdentifier = '" + identifier + "']");
        // The old identifier is read before the copy is made so the log line can show both, and
        // only the copy, not the held message, is passed to the completion.
        ChatMessage copy = this.message.copy();
        copy.setIdentifier(str);
        copy.setState(MessageStatus.SERVER);
        this.completion.executeWithResult(copy);
    }
}
