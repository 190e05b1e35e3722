package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Action 0 opens the assistance screen, action 9 (the completion of a resumed session, built
 * without an owner) opens nothing, and any other value opens the activity's most recent
 * session. Nothing happens when Utilities.b gives no ExpertActivity for the owner.
 */
public final class ExpertActionBlock implements Blocks.Block {
    public final int action;
    public final ExpertHomeFragment2 owner;

    public ExpertActionBlock(ExpertHomeFragment2 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    public ExpertActionBlock(int action) {
        this(null, action);
    }

    @Override
    public final void b() {
        if (this.action == 9) {
            return;
        }
        if(this.action != 0) {
            ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, this.owner.getActivity());
            if (activity != null) {
                ExpertHomeHistoryFragment session = activity.tabFragments().homeHistory.get();
                activity.fragmentStack.pushFragment(session);
            }
            return;
        }

        ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, this.owner.getActivity());
        if(activity != null) {
            activity.showAssistanceFragment();
        }
    }
}
