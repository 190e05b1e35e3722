/*
 * Handles a failed channel deletion by scheduling a ChannelFailureToast on the main thread through
 * the owning fragment, using the stored context. Kind 0 logs an error first and uses toast kind 2.
 * Any other kind skips the log and uses toast kind 1. The throwable is not read on either path.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.Logger2;
import android.content.Context;

import com.jackfelle.jfkit.data.Blocks;

public final class ChannelDeleteFailureBlock implements Blocks.FailureBlock {
    public final int kind;
    public final ExpertChatChannelInfoFragment owner;
    public final Context context;

    public ChannelDeleteFailureBlock(ExpertChatChannelInfoFragment expertChatChannelInfoFragment, Context context, int i) {
        this.kind = i;
        this.owner = expertChatChannelInfoFragment;
        this.context = context;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public final void i(Throwable th) {
        switch (this.kind) {
            case 0:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment = this.owner;
                Logger2.error(expertChatChannelInfoFragment, "Failed to delete channel.");
                expertChatChannelInfoFragment.runOnMainThread(new ChannelFailureToast(this.context, 2));
                return;
            default:
                this.owner.runOnMainThread(new ChannelFailureToast(this.context, 1));
                return;
        }
    }
}
