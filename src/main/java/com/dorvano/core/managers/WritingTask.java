package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Stores the failure of a server host change step into the hook the next steps read.
 */
public final class WritingTask implements Blocks.FailureBlock {
    public final int kind;
    public final Hook hook;

    public WritingTask(int kind, Hook hook) {
        this.kind = kind;
        this.hook = hook;
    }

    @Override
    public final void i(Throwable error) {
        hook.set(error);
    }
}
