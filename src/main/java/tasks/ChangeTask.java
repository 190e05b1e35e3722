package tasks;

import com.dorvano.assistance.ActionBlock;
import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * Background work handed on by a persistence observer. Kind 19, the only one: the default
 * customer changed, so the identity selection screen the observer watches binds its list again
 * (on the UI thread), which marks the new default.
 */
public final class ChangeTask implements Runnable {
    public final int kind;
    public final BaseObserver observer;

    public ChangeTask(int kind, BaseObserver observer) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void run() {
        this.observer.v(fragment -> new ActionBlock(2, fragment).b(), null);
    }
}
