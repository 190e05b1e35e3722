/*
 * Failure callback for ExpertChatChannelInfoFragment: on any error it posts a
 * ModerationFailureToast to that fragment's UI thread, with the toast's mode chosen from this
 * block's mode.
 */
package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.data.Blocks;

public final class ChannelFailureBlock implements Blocks.FailureBlock {
    public final int mode;
    public final ExpertChatChannelInfoFragment owner;

    public ChannelFailureBlock(ExpertChatChannelInfoFragment fragment, int i2) {
        this.mode = i2;
        this.owner = fragment;
    }

    @Override
    public final void i(final Throwable th) {
        // Mode 0 posts toast mode 1, and every other mode posts toast mode 0, so the two numbering
        // schemes are swapped rather than shared.
        switch (this.mode) {
            case 0:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment = this.owner;
                expertChatChannelInfoFragment.runOnUiThread(new ModerationFailureToast(expertChatChannelInfoFragment, 1));
                return;
            default:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment2 = this.owner;
                expertChatChannelInfoFragment2.runOnUiThread(new ModerationFailureToast(expertChatChannelInfoFragment2, 0));
                return;
        }
    }
}
