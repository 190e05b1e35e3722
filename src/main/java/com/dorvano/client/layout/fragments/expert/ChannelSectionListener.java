/*
 * Turns callbacks from the public channel section into navigation. Selecting a channel pushes an
 * ExpertChatChannelFragment built for it, and joining pushes a new ExpertChatChannelJoinFragment.
 * Both go through ExpertChannelsFragment.showFragment on the owner, which skips the push when no
 * fragment stack is found.
 */
package com.dorvano.client.layout.fragments.expert;

import app.chat.expert.IndicatorFragment;

import com.dorvano.client.layout.fragments.expert.adapters.sections.CreateChannelCallback;
import com.dorvano.data.ChatChannel;

public final class ChannelSectionListener implements CreateChannelCallback {
    final ExpertChannelsFragment owner;

    public ChannelSectionListener(ExpertChannelsFragment owner) {
        this.owner = owner;
    }

    public final void onChannelSelected(ChatChannel channel) {
        IndicatorFragment chat = ExpertChatChannelFragment.newInstance(channel);

        ExpertChannelsFragment.showFragment(owner, chat);
    }

    public final void onJoinChannel() {
        ExpertChatChannelJoinFragment join = new ExpertChatChannelJoinFragment();

        ExpertChannelsFragment.showFragment(owner, join);
    }
}
