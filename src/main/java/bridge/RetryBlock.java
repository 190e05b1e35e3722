package bridge;

import com.dorvano.core.managers.CustomerActivityTask;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.NamedValue;
import com.jackfelle.jfkit.utilities.Executor;

import app.chat.requests.StringPersistTask;

/**
 * Retries a chat message status update on the customer manager's executor, counting one more
 * attempt.
 */
public final class RetryBlock implements Runnable {
    public final Executor executor;
    public final NamedValue update;
    public final int retryCount;
    public final StringPersistTask identity;
    public final CustomerActivityTask hook;

    public RetryBlock(Executor executor, NamedValue update, int retryCount, StringPersistTask identity, CustomerActivityTask hook) {
        this.executor = executor;
        this.update = update;
        this.retryCount = retryCount;
        this.identity = identity;
        this.hook = hook;
    }

    @Override
    public final void run() {
        executor.execute(manager -> ((CustomerCoreManager) manager).updateChatMessageStatus(update, retryCount + 1, identity, hook), null);
    }
}
