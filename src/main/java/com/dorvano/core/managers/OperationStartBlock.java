/*
 * Runs one of two start-up sequences chosen by mode, coordinating shared Hook cells that hold a
 * session value, a flag, and an operation or its result. Mode 0 either finishes the pending
 * operation at once when a session value is present, or schedules work on the executor. Any other
 * mode either runs a session hook block directly or clears the flag and schedules a message task
 * on the executor.
 */
package com.dorvano.core.managers;

import androidx.camera.extensions.d_2;
import app.dispatch.CallbackRouter;
import app.dispatch.LogTagSupplier;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;

public final class OperationStartBlock implements Blocks.Block {
    public final int mode;
    public final Hook sessionHook;
    public final Hook flagHook;
    public final Hook operationHook;
    public final Executor executor;
    public final LogTagSupplier logger;

    public OperationStartBlock(Hook sessionHook, Hook flagHook, Hook operationHook, Executor executor, LogTagSupplier logger, int mode) {
        this.mode = mode;
        this.sessionHook = sessionHook;
        this.flagHook = flagHook;
        this.operationHook = operationHook;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public final void b() {
        switch (mode) {
            case 0: {
                Hook sessionHook = this.sessionHook;
                Object sessionValue = sessionHook.get();
                Hook operationHook = this.operationHook;
                // The flag is set to false before the stored operation is finished. In this branch
                // the operation hook must hold an AsynchronousBlockOperation, or the cast throws.
                if (sessionValue != null) {
                    flagHook.set(Boolean.FALSE);
                    AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) operationHook.get());
                } else {
                    d_2 task = new d_2(17, this.logger, sessionHook, operationHook);
                    CallbackRouter router = new CallbackRouter(sessionHook, 29, operationHook);
                    this.executor.execute(task, router);
                }
                break;
            }
            default: {
                Hook sessionHook;
                SessionHookBlock activityTask = new SessionHookBlock(sessionHook = this.sessionHook, 3);
                Hook flagHook = this.flagHook;
                // The direct path is taken only when the flag is set and the stored result is
                // false. A null flag, or a null or true result, falls through to scheduling.
                if (flagHook.get() != null) {
                    Boolean operationResult = (Boolean) this.operationHook.get();
                    // A missing result counts as true
                    if (!(operationResult != null ? operationResult.booleanValue() : true)) {
                        activityTask.b();
                        break;
                    }
                }
                // Clearing the flag before scheduling means a later run sees a null flag and
                // schedules again instead of taking the direct path.
                flagHook.set(null);
                MessageBlock message = new MessageBlock(this.logger, 1, activityTask);
                WritingTask writingTask = new WritingTask(3, sessionHook);
                this.executor.execute(message, writingTask);
                break;
            }
        }
    }
}
