/*
 * Wraps a target, a case number and an argument in a Runnable whose run() picks its work by that
 * number. Case 0 fills a task completion source with the messaging call's result or exception.
 * Case 6 hands the completion to an executor together with a success callback and a failure
 * callback built from it.
 */
package com.google.firebase.messaging;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class n_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * Argument order is target, kind, argument. A kind that matches no case does nothing.
     */
    public n_2(Object target, int kind, Object argument) {
        a = kind;
        c = target;
        b = argument;
    }

    @Override
    public final void run() {
        try {
            switch (this.a) {
                case 0:
                    {
                        FirebaseMessaging messaging = (FirebaseMessaging) this.c;
                        app.tasks.CompletionSource completion = (app.tasks.CompletionSource) this.b;
                        app.store.TokenStore sharedHolder = FirebaseMessaging.k;
                        // Catching here sends any Exception from the call into the completion, so
                        // waiters see a failure instead of run() throwing.
                        try {
                            completion.setResult(messaging.a());
                        } catch (Exception e) {
                            completion.setException(e);
                        }
                        return;
                    }
                case 6:
                    {
                        Executor executor = (Executor) this.c;
                        Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.b;
                        com.dorvano.assistance.CompletionCallback runnable = new com.dorvano.assistance.CompletionCallback(completion, 15);
                        executor.execute(runnable, new com.dorvano.core.managers.CompletionFailureBlock(completion, 1));
                        return;
                    }
            }
        } catch (Throwable error) {
            // Throwables leave run() unchanged, checked ones included, because rethrow's generic
            // cast is erased and throws the original object.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
