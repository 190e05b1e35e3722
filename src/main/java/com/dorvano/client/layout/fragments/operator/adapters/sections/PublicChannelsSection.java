package com.dorvano.client.layout.fragments.operator.adapters.sections;

import androidx.annotation.NonNull;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.List;

/**
 * The company's public channels; the header button joins another one.
 */
public class PublicChannelsSection extends SectionedRecyclerViewAdapter.Section {

    public interface ChannelClickListener {
        void onChannelClick(int position, @NonNull ChatChannel channel);

        void onJoinNewClick();
    }

    private final ChannelClickListener listener;

    public PublicChannelsSection(String title, List<ChatChannel> channels, ChannelClickListener listener) {
        super(title, channels);
        this.listener = listener;
    }

    @Override
    protected int getHeaderButtonTitle() {
        return R.string.channel_join_button_title;
    }

    @Override
    protected void onHeaderButtonClick() {
        this.listener.onJoinNewClick();
    }

    @Override
    protected void onChannelClick(int position, @NonNull ChatChannel channel) {
        this.listener.onChannelClick(position, channel);
    }
}
