package app.chat.requests;

import com.dorvano.core.managers.AppLifecycleManager;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Tells the NetworkManager's listener that the server kicked the user (kind 1).
 */
public final class CustomerPermissionBlock implements Executor.ExecutorBlock {
    public final int kind;

    public CustomerPermissionBlock(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        NetworkManager manager = (NetworkManager) target;
        NetworkListener listener = manager.getListener();
        if (listener != null) {
            ((AppLifecycleManager) listener).onUserKicked(manager);
        }
    }
}
