package com.dorvano.core.deeplinks;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Ends the parent operation held in the hook when the step it waits for is done, whatever the
 * outcome.
 */
public final class OperationHookBlock implements Blocks.Block, Blocks.FailureBlock, Runnable {
    public final Hook hook;
    public final int kind;

    public OperationHookBlock(Hook hook, int kind) {
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public final void b() {
        new DeepLinkRunnable(hook, kind).run();
    }

    @Override
    public final void i(Throwable error) {
        b();
    }

    @Override
    public final void run() {
        b();
    }
}
