package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import messaging.FetchInitialMessagesBlock;

/**
 * Run by the expert core manager's executor: fetches every message of the channel and reports to
 * the completion. The executor is the one the request was queued on.
 */
public final class FetchChannelMessagesBlock implements Executor.ExecutorBlock {

    public final int kind;
    public final ChatChannel channel;
    public final Blocks.SimpleCompletion completion;
    public final Executor executor;

    public FetchChannelMessagesBlock(int kind, ChatChannel channel, Blocks.SimpleCompletion completion, Executor executor) {
        this.kind = kind;
        this.channel = channel;
        this.completion = completion;
        this.executor = executor;
    }

    @Override
    public void a_5(Object owner) {
        new FetchInitialMessagesBlock(channel, 0, completion, kind).a_5(owner);
    }
}
