package com.dorvano.core.deeplinks;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Ends the parent operation held in the hook when the step it waits for is done, whatever the
 * outcome. It is the deep link runnable that the steps' callbacks run (ActivityCallbackBlock).
 */
public final class OperationHookBlock extends DeepLinkRunnable implements Blocks.Block, Blocks.FailureBlock {

    public OperationHookBlock(Hook hook, int kind) {
        super(hook, kind);
    }

    @Override
    public final void b() {
        run();
    }

    @Override
    public final void i(Throwable error) {
        run();
    }
}
