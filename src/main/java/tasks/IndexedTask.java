package tasks;

import com.dorvano.network.socket.ResultOperation;

/**
 * Kind 24: stops the timeout timer of a socket operation that has finished.
 */
public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ResultOperation.cancelTimer((ResultOperation) this.target);
    }
}
