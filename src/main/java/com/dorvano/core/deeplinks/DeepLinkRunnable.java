package com.dorvano.core.deeplinks;

import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Hook;

/**
 * Ends the deep link operation held in the hook, once: when the link was handled, failed, or its
 * wait timed out.
 */
public class DeepLinkRunnable implements Runnable {
    public final Hook hook;
    public final int kind;

    public DeepLinkRunnable(Hook hook, int kind) {
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Operation operation;
        synchronized (hook) {
            operation = (Operation) hook.get();
            hook.set(null);
        }
        if (operation != null) {
            operation.finish();
        }
    }
}
