package com.dorvano.core.managers;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Ends the work of a queued chat message operation held in a hook: kind 6 clears the hook once the
 * operation completed; any other kind finishes the operation, which lets the queue go on.
 */
public final class CustomerActivityTask implements Blocks.Block {
    public final Hook hook;
    public final int kind;

    public CustomerActivityTask(Hook hook, int kind) {
        this.hook = hook;
        this.kind = kind;
    }

    public final void complete() {
        b();
    }

    @Override
    public final void b() {
        if (kind == 6) {
            hook.set(null);
            return;
        }
        Object operation = hook.get();
        if (operation instanceof AsynchronousBlockOperation) {
            ((AsynchronousBlockOperation) operation).finish();
        }
    }
}
