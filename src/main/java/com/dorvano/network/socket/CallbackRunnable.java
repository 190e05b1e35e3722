/*
 * Packs a deferred call to ResultOperation.startTimer into a Runnable. The only constructor sets
 * kind to 0, so run() always takes the first branch, and any other kind would return without doing
 * anything.
 */
package com.dorvano.network.socket;

import java.lang.ref.WeakReference;

/**
 * Passes its operation, timestamp and weak reference to ResultOperation.startTimer (kind 0).
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final long timestamp;
    public final Object argument;

    public CallbackRunnable(ResultOperation target, long timestamp, WeakReference
            argument) {
        this.kind = 0;
        this.target = target;
        this.timestamp = timestamp;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        case 0:




            // These casts hold because the constructor accepts only a ResultOperation and a
            // WeakReference.
            ResultOperation.startTimer((ResultOperation) this.target, this.timestamp,
                    (WeakReference) this.argument);
            return; // <--- Return

        default:
            return; // <--- Return
        }
    }
}
