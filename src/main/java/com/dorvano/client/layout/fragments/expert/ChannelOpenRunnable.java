/*
 * Runnable that either opens the info screen for a channel or reports that entering it failed,
 * depending on kind. Kind 0 pushes an ExpertChatChannelInfoFragment carrying the channel as a
 * parcelable argument onto the ExpertActivity's fragment stack. Any other kind asks the owner
 * fragment to show the channel_enter_failed error for the channel's identifier.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.utilities.Utilities;

public final class ChannelOpenRunnable implements Runnable {

    public final ExpertChatChannelFragment owner;
    public final ChatChannel channel;
    public final int kind;

    public ChannelOpenRunnable(final ExpertChatChannelFragment owner, final ChatChannel channel, final int kind) {
        super();
        this.owner = owner;
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // If the result of p() is not an ExpertActivity, castOrNull gives null and no
                // screen is pushed.
                final ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, this.owner.p());
                if (activity != null) {
                    final FragmentStackController stack = activity.fragmentStack;
                    final ExpertChatChannelInfoFragment next = new ExpertChatChannelInfoFragment();
                    final Bundle bundle = new Bundle();
                    // The channel travels under the key "channel", the same key
                    // ExpertSelectionFragment's getChannel reads from its arguments.
                    bundle.putParcelable("channel", this.channel);
                    next.K0(bundle);
                    stack.pushFragment(next);
                }
                return;
            }
            default: {
                final ExpertChatChannelFragment fragment2 = this.owner;
                final String channelId = this.channel.getIdentifier();
                fragment2.showChannelError(R.string.channel_enter_failed, channelId);
            }
        }
    }

}
