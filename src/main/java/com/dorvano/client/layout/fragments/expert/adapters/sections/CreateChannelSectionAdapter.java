package com.dorvano.client.layout.fragments.expert.adapters.sections;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.List;

/**
 * The company channels; the header button joins another company channel.
 */
public final class CreateChannelSectionAdapter extends ChannelSectionAdapter.Section {
    private final CreateChannelCallback callback;

    public CreateChannelSectionAdapter(String title, List<ChatChannel> channels, CreateChannelCallback callback) {
        super(title, channels);
        this.callback = callback;
    }

    public static void handleClick(CreateChannelSectionAdapter adapter) {
        adapter.callback.onJoinChannel();
    }

    @Override
    protected final int getHeaderClickKind() {
        return 3;
    }

    @Override
    protected final int getHeaderButtonTitle() {
        return R.string.channel_join_button_title;
    }

    @Override
    protected final void onChannelSelected(ChatChannel channel) {
        this.callback.onChannelSelected(channel);
    }
}
