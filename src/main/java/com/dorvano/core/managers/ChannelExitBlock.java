package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * After the expert left a chat channel: the manager's current channel is cleared on its executor,
 * then the completion runs.
 */
public final class ChannelExitBlock implements Blocks.Block {
    public final Executor executor;
    public final Blocks.SimpleCompletion completion;
    public final int kind;

    public ChannelExitBlock(Executor executor, Blocks.SimpleCompletion completion, int kind) {
        this.executor = executor;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void b() {
        executor.execute(new SessionCallback(completion, 9), new SessionCallback(completion, 1));
    }
}
