package dispatch;

import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;

/**
 * Applies the stored user to a new core manager once it is built: kind 3 the customer's, kind 4
 * the expert's.
 */
public final class DispatchTask implements Runnable {
    public final int kind;

    public DispatchTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            CustomerCoreManager.getInstance().onCompanyChanged();
        } else {
            ExpertCoreManager.getInstance().onUserChanged();
        }
    }
}
