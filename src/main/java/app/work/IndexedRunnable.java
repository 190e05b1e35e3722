package app.work;

import com.dorvano.network.socket.BaseSocketController;

/**
 * A task picked by kind. Kind 23 cancels the reconnect timer of a socket controller.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 23:
                BaseSocketController.cancelReconnectTimer((BaseSocketController) target);
                break;
            default:
                break;
        }
    }
}
