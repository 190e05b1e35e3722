package loading;

/**
 * Reloads the target; it runs on a background thread. The kind tells which timer asked for it.
 */
public final class ReloadTask implements Runnable {
    public final ReloadTarget target;
    public final int kind;

    public ReloadTask(ReloadTarget target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.target.reload();
    }
}
