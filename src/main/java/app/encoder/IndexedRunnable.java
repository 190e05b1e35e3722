package app.encoder;

/**
 * A runnable scheduled on behalf of an owner: kind 27 runs the wrapped runnable of a fragment's
 * delayed action.
 */
public final class IndexedRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Runnable runnable;

    public IndexedRunnable(Object owner, int kind, Runnable runnable) {
        this.owner = owner;
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        switch (kind) {
            case 27:
            default:
                runnable.run();
        }
    }
}
