package app.callbacks;

import app.dispatch.Logger2;
import app.tasks.CancellationListener;

/**
 * A task's cancel listener, chosen by kind: kind 25 notes that the push token fetch was
 * cancelled.
 */
public final class IndexedCallback implements CancellationListener {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCanceled() {
        switch (kind) {
            case 25:
                Logger2.debug("FirebaseMessagingService", "Fetch token task canceled.");
                return;
            default:
                return;
        }
    }
}
