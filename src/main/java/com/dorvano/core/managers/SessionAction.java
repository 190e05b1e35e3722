/*
 * Performs one session action selected by an integer code, casting the shared target to the type
 * that action expects. The actions are resetting the stored server host, logging a sign-out after
 * being kicked, or queuing a customer activity block in the background.
 */
package com.dorvano.core.managers;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.client.layout.activities.CustomerActivityBlock;
import com.dorvano.persistence.ChatActionBlock;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import utils.DateFormatter;

public final class SessionAction implements Blocks.Block {
    public final int action;
    /**
     * Its runtime type must match the action: a LogTagSupplier for codes 0 to 2 and a
     * CustomerActivityBlock for any other code. Otherwise the cast throws.
     */
    public final Object target;

    public SessionAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void b() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0: {
                LogTagSupplier logTag = (LogTagSupplier) target;
                Logger2.log(logTag, "Resetting server host.");
                int enumValue = PersistenceStore.NONE;
                // Two persistence updates are applied in sequence: first one built from a null
                // value, then one carrying the formatted date string.
                ChatActionBlock updateMerger = new ChatActionBlock(null, 3);
                PersistenceManager.applyUpdate(updateMerger);
                String datePart = DateFormatter.format(null, false);
                ChatActionBlock dateMerger = new ChatActionBlock(datePart, 2);
                PersistenceManager.applyUpdate(dateMerger);
                break;
            }
            case 1: {
                LogTagSupplier logTag2 = (LogTagSupplier) target;
                Logger2.log(logTag2, "Signed out on kicked.");
                break;
            }
            // Codes 1 and 2 behave identically; each only logs the kicked sign-out.
            case 2: {
                LogTagSupplier logTag3 = (LogTagSupplier) target;
                Logger2.log(logTag3, "Signed out on kicked.");
                break;
            }
            default: {
                CustomerActivityBlock activityBlock = (CustomerActivityBlock) target;
                OperationQueue queue = OperationQueue.getBackgroundQueue();
                queue.addOperation(activityBlock);
                break;
            }
        }
    }
}
