package ui;

import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;

/**
 * Work for a screen, run on the UI thread: kind 18 binds the customer list's adapter again.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 18:
                ((CustomerIdentitySelectionFragment) target).bindAdapter();
                return;
            default:
                return;
        }
    }
}
