/*
 * Completion that records failure and ends an asynchronous block operation. A false result moves
 * the shared flag from true to false. The AsynchronousBlockOperation held by the hook is finished
 * for either result. Both mode branches run the same steps.
 */
package com.dorvano.persistence;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OperationCompletion implements Blocks.BlockWithBoolean {

    public final int mode;
    /**
     * compareAndSet only moves the flag from true to false, so after one failure it stays false
     * even if later results are true.
     */
    public final AtomicBoolean flag;
    public final Hook hook;

    public OperationCompletion(AtomicBoolean flag, Hook hook, int mode) {
        super();
        this.mode = mode;
        this.flag = flag;
        this.hook = hook;
    }

    @Override
    public final void f(boolean arg1) {
        switch(this.mode) {
            case 0: {
                if(!arg1) {
                    this.flag.compareAndSet(true, false);
                }

                // The hook must hold an AsynchronousBlockOperation when this runs, or the cast
                // throws.
                AsynchronousBlockOperation.finishOperation(((AsynchronousBlockOperation)this.hook.get()));
                return;
            }
            default: {
                if(!arg1) {
                    this.flag.compareAndSet(true, false);
                }

                AsynchronousBlockOperation.finishOperation(((AsynchronousBlockOperation)this.hook.get()));
            }
        }
    }
}
