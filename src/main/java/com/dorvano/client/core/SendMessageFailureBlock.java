/*
 * Failure callback for a message sent by an expert. It logs the text of the failed message and
 * queues a mode 0 SendFailureDialogBlock on the main queue.
 */
package com.dorvano.client.core;

import com.dorvano.data.ChatMessage2;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.Logger2;

public final class SendMessageFailureBlock implements Blocks.FailureBlock {
    public final ExpertIncomingChatHandler handler;
    public final ChatMessage2 message;

    public SendMessageFailureBlock(final ExpertIncomingChatHandler handler, final ChatMessage2 message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void i(final Throwable error) {
        // Only the text is kept, because retrying rebuilds the message from it.
        final String text = this.message.getText();

        Logger2.error(this.handler, "Failed to send message. [text = '" + text + "']");
        // The dialog is queued on the main queue rather than shown on the callback's thread.
        OperationQueue.getMainQueue().addOperation(new SendFailureDialogBlock(this.handler, text, 0));
    }
}
