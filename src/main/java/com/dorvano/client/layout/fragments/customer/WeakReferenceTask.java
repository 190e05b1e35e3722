package com.dorvano.client.layout.fragments.customer;

import android.os.CountDownTimer;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.socket.ResultOperation;
import com.jackfelle.jfkit.utilities.Timers;

import java.lang.ref.WeakReference;

/**
 * Kind 10: when a socket operation's timer runs out, the operation, if still alive, fails as
 * timed out.
 */
public final class WeakReferenceTask implements Timers.OnFinishBlock {
    public final WeakReference reference;
    public final int kind;

    public WeakReferenceTask(WeakReference reference, int kind) {
        this.reference = reference;
        this.kind = kind;
    }

    @Override
    public final void g(CountDownTimer timer) {
        ResultOperation operation = (ResultOperation) this.reference.get();
        if (operation != null) {
            operation.setError(ErrorFactory.create(ErrorCode.SOCKET_EMITTER_OPERATION_TIMED_OUT, (String) null, null));
        }
    }
}
