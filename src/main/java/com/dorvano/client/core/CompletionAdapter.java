/*
 * Lets one SimpleCompletion serve as both the success and the failure callback of a
 * Blocks.Completion, as ExpertIncomingChatHandler uses it when sending a message.
 */
package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

public final class CompletionAdapter implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final Blocks.SimpleCompletion completion;

    public CompletionAdapter(final Blocks.SimpleCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void a_5(final Object result) {
        final ChatRoomMessage message = (ChatRoomMessage) result;
        final Blocks.SimpleCompletion completion = this.completion;
        if (completion != null) {
            completion.execute(false);
        }
    }

    @Override
    public void i(final Throwable error) {
        final Blocks.SimpleCompletion completion = this.completion;
        if (completion != null) {
            completion.executeWithError(error, false);
        }
    }
}
