/*
 * Either closes the ExpertActivity with RESULT_OK (type 0) or, for any other type, recounts unread
 * items across the core manager's chat channels and updates the badge.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.core.managers.ExpertCoreManager;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Block that either finishes the ExpertActivity with a result or refreshes its badge count.
 */
public final class ExpertFinishBlock implements Blocks.Block {

    public final ExpertActivity activity;
    public final int type;

    public ExpertFinishBlock(ExpertActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void b() {
        switch (type) {
            case 0: {
                int number = ExpertActivity.RESULT_NONE;
                activity.setResult(-1);
                activity.finish();
                break;
            }
            default:
                // Reads the channels from the ExpertCoreManager singleton at call time, so the
                // count reflects the moment b runs.
                activity.updateBadgeCount(ExpertActivity.countUnread(ExpertCoreManager.getInstance().getChatChannels()));
                break;
        }
    }
}
