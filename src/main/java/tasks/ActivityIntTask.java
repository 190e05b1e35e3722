package tasks;

import com.dorvano.client.layout.activities.ExpertActivity;

/**
 * Hands a number to the expert screen on the main thread: the count of the operators badge.
 */
public final class ActivityIntTask implements Runnable {
    public final ExpertActivity activity;
    public final int value;
    public final int kind;

    public ActivityIntTask(ExpertActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ExpertActivity.updateOperatorsBadge(this.activity, this.value);
    }
}
