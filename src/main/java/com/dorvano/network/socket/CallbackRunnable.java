package com.dorvano.network.socket;

import java.lang.ref.WeakReference;

/**
 * One Runnable for two jobs, chosen by the constructor. Kind 0 passes its operation, timestamp and
 * weak reference to ResultOperation.startTimer. Kind 1 hands its argument and timestamp to the
 * target.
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

    public CallbackRunnable(d4.k_2 target, Object argument, long timestamp) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        case 0:




            ResultOperation.startTimer((ResultOperation) this.target, this.timestamp,
                    (WeakReference) this.argument);
            return; // <--- Return

        default:








            b4.a0_2 component = ((d4.k_2) this.target).b;
            int ignored = u3.z_2.a;
            b4.d0_2 core = component.a;
            c4.s_2 dispatcher = core.z0;
            c4.a_2 batch = dispatcher.T();
            dispatcher.U(batch, 26, new a8.e_2(batch, this.argument, this.timestamp));
            if (core.b1 == this.argument)
                core.X.f(26, new a8.g_2(14));
            return; // <--- Return
        }
    }
}
