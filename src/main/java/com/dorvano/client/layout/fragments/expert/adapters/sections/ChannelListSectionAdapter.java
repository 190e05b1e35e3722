package com.dorvano.client.layout.fragments.expert.adapters.sections;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.List;

/**
 * The private channels; the header button creates a new channel.
 */
public final class ChannelListSectionAdapter extends ChannelSectionAdapter.Section {
    private final ChannelSectionCallback callback;

    public ChannelListSectionAdapter(String title, List<ChatChannel> channels, ChannelSectionCallback callback) {
        super(title, channels);
        this.callback = callback;
    }

    public static void handleClick(ChannelListSectionAdapter adapter) {
        adapter.callback.onCreateChannel();
    }

    @Override
    protected final int getHeaderClickKind() {
        return 2;
    }

    @Override
    protected final int getHeaderButtonTitle() {
        return R.string.channel_create_button_title;
    }

    @Override
    protected final void onChannelSelected(ChatChannel channel) {
        this.callback.onChannelSelected(channel);
    }
}
