package dispatch;

/**
 * Work picked by kind; kind 15 runs when a surface sync group is done and has nothing left to do.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;

    public IndexedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
