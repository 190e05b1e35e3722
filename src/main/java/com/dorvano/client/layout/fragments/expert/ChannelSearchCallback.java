/*
 * Handles both outcomes of a chat channel search for its owning fragment. Success casts the result
 * to a ChatChannel array and posts it to the main thread in a deferred action. Failure branches on
 * the mode fixed at construction.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import app.dispatch.Logger2;

public final class ChannelSearchCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final int mode;
    public final ExpertChatChannelJoinFragment owner;

    public ChannelSearchCallback(final ExpertChatChannelJoinFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void a_5(Object data) {
        final ChatChannel[] result = (ChatChannel[]) data;
        // The success path ignores mode, so both instances created per search behave alike here.
        owner.runOnMainThread(new DeferredExpertAction(owner, result, 2));
    }

    // Mode 1 only logs the failure; any other mode schedules the failure task.
    @Override
    public void i(Throwable th) {
        switch (mode) {
            case 1:
                Logger2.logError(owner, "Failed to search chat channels.");
                break;

            default:
                owner.runOnMainThread(new ExpertJoinChannelTask(owner, 1));
        }
    }
}
