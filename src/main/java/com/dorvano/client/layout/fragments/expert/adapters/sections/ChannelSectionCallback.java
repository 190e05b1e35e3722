package com.dorvano.client.layout.fragments.expert.adapters.sections;

import com.dorvano.data.ChatChannel;

/**
 * Taps in the private channel section: a channel row, or the header button that creates one.
 */
public interface ChannelSectionCallback {
    void onChannelSelected(ChatChannel channel);

    void onCreateChannel();
}
