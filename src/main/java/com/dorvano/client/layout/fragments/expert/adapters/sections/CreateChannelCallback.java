package com.dorvano.client.layout.fragments.expert.adapters.sections;

import com.dorvano.data.ChatChannel;

/**
 * Taps in the company channel section: a channel row, or the header button that joins one.
 */
public interface CreateChannelCallback {
    void onChannelSelected(ChatChannel channel);

    void onJoinChannel();
}
