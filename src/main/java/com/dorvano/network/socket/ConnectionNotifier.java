/*
 * Delivers a socket controller and a boolean to observers in one of two ways, chosen by which
 * constructor built the object. A connection change is passed to a ConnectionListener, or the flag
 * and controller are passed to NetworkManager.refreshConnectionState.
 */
package com.dorvano.network.socket;

import app.chat.requests.NetworkManager;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

public final class ConnectionNotifier implements Observers.NotificationBlock, Executor.ExecutorBlock {

    public final boolean flag;

    public final BaseSocketController target;

    public final int kind;

    @Override
    public final void a_5(Object instance) {
        // Kind 0 casts the observer to ConnectionListener and any other kind casts it to
        // NetworkManager, so the observer list must hold the matching type.
        switch (kind) {
            case 0: {
                boolean flag = this.flag;
                ((ConnectionListener) instance).onConnectionChanged(target, flag);
                return;
            }
            default:
                BaseSocketController logger = target;
                NetworkManager manager = (NetworkManager) instance;
                NetworkManager.refreshConnectionState(flag, logger, manager);
                return;
        }
    }

    public ConnectionNotifier(final BaseSocketController target, boolean flag) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
    }

    public ConnectionNotifier(boolean flag, final BaseSocketController target) {
        this.kind = 1;
        this.flag = flag;
        this.target = target;
    }
}
