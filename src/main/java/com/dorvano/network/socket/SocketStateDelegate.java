/*
 * Adapts the three StateMachine delegate callbacks into blocks passed to the inherited v: q and b
 * wrap the machine and state in a StateTransitionLogger with index 0 or 1, and f wraps the request
 * code together with the message cast to a completion block.
 */
package com.dorvano.network.socket;

import androidx.annotation.NonNull;

import app.bridge.StateRequestBlock;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class SocketStateDelegate extends BaseObserver implements StateMachine.Delegate {

    public SocketStateDelegate(@NonNull Object observer) { super(observer); }

    @Override public final void q(StateMachine machine, int state) {
        v(new StateTransitionLogger(machine, state, 0), null);
    }

    @Override public final void b(StateMachine machine, int state) {
        v(new StateTransitionLogger(machine, state, 1), null);
    }

    @Override public final void f(int what, Object message) {
        v(new StateRequestBlock(what, (Blocks.SimpleCompletionBlock) message, 7), null);
    }
}
