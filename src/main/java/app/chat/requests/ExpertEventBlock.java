package app.chat.requests;

import app.dispatch.Logger2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.QueuedCustomer;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Arrays;

/**
 * Hands an event of the expert's socket to the expert's core manager: 1 the updated queue of
 * waiting customers, 2 the count of chat room messages waiting for the expert.
 */
public final class ExpertEventBlock implements Executor.ExecutorBlock {
    public final int kind;
    public final Object data;

    public ExpertEventBlock(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void a_5(Object target) {
        ExpertNetworkManager networkManager = (ExpertNetworkManager) target;
        ExpertCoreManager manager = (ExpertCoreManager) networkManager.getListener();
        if (manager == null) {
            return;
        }
        if (this.kind == 1) {
            ExpertCoreManager.updatePendingItems(manager, Arrays.asList((QueuedCustomer[]) this.data));
            return;
        }
        ExpertRecord record = (ExpertRecord) this.data;
        Logger2.info(networkManager.getLogTag(), "Chat room messages waiting. [unread = " + record.getUnreadCount() + "]");
    }
}
