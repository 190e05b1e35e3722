/*
 * Follow-up step run after an enter or delete request; it queues a RemovalBlock for the channel on
 * the stored executor, along with a SessionCallback, both carrying the caller's completion.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class ChannelJoinBlock implements Blocks.Block {

    public final int kind;

    public final Executor executor;

    public final ChatChannel channel;

    public final Blocks.SimpleCompletion completion;

    public ChannelJoinBlock(int i, ChatChannel chatChannel, Blocks.SimpleCompletion simpleCompletion, Executor executor) {
        this.kind = i;
        this.executor = executor;
        this.channel = chatChannel;
        this.completion = simpleCompletion;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.Block
    public final void b() {
        // The kinds cross over: kind 0, set by the enter path, queues RemovalBlock variant 1,
        // while any other kind, such as 1 from delete, queues variant 0.
        if (this.kind != 0) {
            this.executor.execute(new RemovalBlock(this.channel, this.completion, 0), new SessionCallback(this.completion, 1));
        } else {
            this.executor.execute(new RemovalBlock(this.channel, this.completion, 1), new SessionCallback(this.completion, 1));
        }
    }
}
