/*
 * Handles callbacks from the private channel section. Choosing a channel pushes a chat fragment
 * for it, and creating one pushes an ExpertSelectionFragment; both go through
 * ExpertChannelsFragment.showFragment.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;

import app.chat.expert.IndicatorFragment;

import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionCallback;
import com.dorvano.data.ChatChannel;

public final class PrivateSectionListener implements ChannelSectionCallback {
    final ExpertChannelsFragment owner;

    public PrivateSectionListener(ExpertChannelsFragment owner) {
        this.owner = owner;
    }

    public final void onChannelSelected(ChatChannel channel) {
        IndicatorFragment chat = ExpertChatChannelFragment.newInstance(channel);

        ExpertChannelsFragment.showFragment(owner, chat);
    }

    public final void onCreateChannel() {
        ExpertSelectionFragment fragment = new ExpertSelectionFragment();
        Bundle arguments = new Bundle();
        // The Bundle with modeSave false reaches the fragment through K0 before the fragment is
        // pushed.
        arguments.putBoolean("modeSave", false);
        fragment.K0(arguments);
        ExpertChannelsFragment.showFragment(owner, fragment);
    }
}
