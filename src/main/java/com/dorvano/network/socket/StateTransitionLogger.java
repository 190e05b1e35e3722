/*
 * Observer block run against a BaseSocketController when a state machine transition begins (kind
 * 0) or ends (any other kind). Both kinds log the transition and the current state by their debug
 * names. At the end, transition 1 marks the socket disconnected and resets it. Transition 2 either
 * queues background work and marks the socket connected when the machine landed in state 1, or
 * releases the socket otherwise.
 */
package com.dorvano.network.socket;

import app.work.IndexedRunnable;
import app.dispatch.Logger2;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.utilities.BaseObserver;
import utils.BackgroundExecutor;

import java.util.Locale;

public final class StateTransitionLogger implements BaseObserver.ExecutionBlock {
    public final int transition;
    public final StateMachine machine;
    public final int kind;

    @Override
    public final void a_5(Object instance) {
        int kind = this.kind;
        int transition = this.transition;
        StateMachine machine = this.machine;
        BaseSocketController socket = (BaseSocketController)instance;
        switch (kind) {
            case 0: {
                // The state is read when the block runs, not when it was created, so the log names
                // whatever state is current at that moment.
                Object[] values2 = {machine.getDebugStringForTransition(transition), machine.getDebugStringForState(machine.getCurrentState())};
                String formatted2 = String.format(Locale.US, "Began state transition '%s' leaving state '%s'.", values2);
                int level2 = Logger2.level;
                Logger2.log(socket, formatted2);
                break;
            }
            default: {
                Object[] values = {machine.getDebugStringForTransition(transition), machine.getDebugStringForState(machine.getCurrentState())};
                String formatted = String.format(Locale.US, "Ended state transition '%s' entering state '%s'.", values);
                int level = Logger2.level;
                Logger2.log(socket, formatted);

                if (transition == 1) {
                    socket.setConnected(false);
                    socket.reset();
                } else if (transition == 2) {
                    // For transition 2, the outcome depends on the state the machine ended in, not
                    // on the transition alone.
                    if (machine.getCurrentState() == 1) {
                        BackgroundExecutor.execute(new IndexedRunnable(23, socket));
                        socket.setConnected(true);
                    } else {
                        socket.release();
                    }
                }
                break;
            }
        }
    }

    public StateTransitionLogger(StateMachine machine, int transition, int kind) {
        this.kind = kind;
        this.machine = machine;
        this.transition = transition;
    }
}
