package app.support;

import app.tasks.ConnectionEvent;
import app.tasks.SourceListener;

/**
 * Completion listener chosen by kind: kind 29 runs its target once the task it waits on is done.
 */
public final class DispatchingCallback implements SourceListener {
    public final int kind;
    public final Object target;

    public DispatchingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSourceReady(ConnectionEvent event) {
        switch (kind) {
            case 29:
                ((Runnable) target).run();
                break;
            default:
                break;
        }
    }
}
