/*
 * Handles the outcome of a chat message operation on an ExpertChatRoomFragment, for the message
 * transaction it was built with. On success it removes the temporary placeholder for that
 * transaction and then adds the returned ChatRoomMessage through AddToListFunction. It passes 0
 * for action 0 and 1 for any other action. On failure it only removes the placeholder.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

public final class ChannelResultCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final int action;

    public final ExpertChatRoomFragment target;

    public final ChatMessage2 transaction;

    public ChannelResultCallback(ExpertChatRoomFragment target, ChatMessage2 transaction, int action) {
        this.action = action;
        this.target = target;
        this.transaction = transaction;
    }

    @Override
    public void a_5(Object object) {
        int action = this.action;
        ChatMessage2 transaction = this.transaction;
        ChatRoomFragment target = this.target;
        // The cast comes before either branch, so a success value that is not a ChatRoomMessage
        // throws before the temporary message is removed.
        ChatRoomMessage result = (ChatRoomMessage) object;
        switch (action) {
            case 0: {
                target.removeTemporaryMessage(transaction);
                target.updateMessages(new AddToListFunction(result, 0));
                return;
            }
            default: {
                target.removeTemporaryMessage(transaction);
                target.updateMessages(new AddToListFunction(result, 1));
                return;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        int action = this.action;
        ChatMessage2 transaction = this.transaction;
        ChatRoomFragment target = this.target;
        // Both failure branches only remove the temporary message, so action makes no difference
        // on failure.
        switch (action) {
            case 1: {
                target.removeTemporaryMessage(transaction);
                return;
            }
            default: {
                target.removeTemporaryMessage(transaction);
                return;
            }
        }
    }

}
