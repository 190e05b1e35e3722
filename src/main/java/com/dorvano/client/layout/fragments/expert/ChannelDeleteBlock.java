/*
 * Runs once a channel deletion completes and moves the UI work to the main thread. There, an
 * ActionRunnable pops two fragments off the stack controller. Kind 0 first logs the deletion
 * through the owning fragment; any other kind only schedules the pop.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.Logger2;
import com.dorvano.client.layout.FragmentStackController;
import com.jackfelle.jfkit.data.Blocks;

public final class ChannelDeleteBlock implements Blocks.Block {
    public final int kind;
    public final ExpertChatChannelInfoFragment owner;
    public final FragmentStackController layoutHolder;

    public ChannelDeleteBlock(ExpertChatChannelInfoFragment expertChatChannelInfoFragment, FragmentStackController fragmentStackController, int i) {
        this.kind = i;
        this.owner = expertChatChannelInfoFragment;
        this.layoutHolder = fragmentStackController;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.Block
    public final void b() {
        switch (this.kind) {
            case 0:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment = this.owner;
                Logger2.info(expertChatChannelInfoFragment, "Channel deleted.");
                // The pop is wrapped in a Runnable so that it executes through the fragment's
                // runOnMainThread rather than on the thread that invoked this block.
                expertChatChannelInfoFragment.runOnMainThread(new ActionRunnable(this.layoutHolder, 0));
                return;
            default:
                this.owner.runOnMainThread(new ActionRunnable(this.layoutHolder, 1));
                return;
        }
    }
}
