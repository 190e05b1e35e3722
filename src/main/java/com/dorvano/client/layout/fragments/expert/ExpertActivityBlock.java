/*
 * Runs when an action sheet entry on the home screen is chosen. It finds the hosting
 * ExpertActivity, then either shows the assistance fragment (kind 0) or pushes the home history
 * fragment onto its stack (any other kind). When p() does not yield an ExpertActivity, castOrNull
 * returns null and nothing happens.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

public final class ExpertActivityBlock implements Blocks.Block {
    public final int kind;
    public final ExpertHomeFragment fragment;

    public ExpertActivityBlock(ExpertHomeFragment expertHomeFragment, int i) {
        this.kind = i;
        this.fragment = expertHomeFragment;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.Block
    public final void b() {
        switch (this.kind) {
            case 0:
                ExpertActivity expertActivity = Utilities.castOrNull(ExpertActivity.class, this.fragment.p());
                if (expertActivity != null) {
                    expertActivity.showAssistanceFragment();
                    return;
                }
                return;
            default:
                ExpertActivity expertActivity2 = Utilities.castOrNull(ExpertActivity.class, this.fragment.p());
                if (expertActivity2 != null) {
                    // The fragment to push comes fresh from tabFragments().homeHistory.get() at
                    // click time.
                    expertActivity2.fragmentStack.pushFragment(expertActivity2.tabFragments().homeHistory.get());
                    return;
                }
                return;
        }
    }
}
