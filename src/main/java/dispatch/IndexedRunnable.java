package dispatch;

import com.dorvano.video.InputManager;

/**
 * Work picked by kind; kind 15 runs when a surface sync group is done and has nothing left to do.
 * Kind 1 moves a demo call on to the next camera; kind 2, posted when the peer state changes, has
 * nothing left to do either.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;

    public IndexedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            InputManager.cycleActiveCamera(null);
        }
    }
}
