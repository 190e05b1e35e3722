package com.dorvano.client.layout.fragments.operator.adapters.sections;

import androidx.annotation.NonNull;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.List;

/**
 * The operator's private channels; the header button creates a new one.
 */
public class PrivateChannelsSection extends SectionedRecyclerViewAdapter.Section {

    public interface PrivateChannelClickListener {
        void onChannelClick(int position, @NonNull ChatChannel channel);

        void onCreateNewClick();
    }

    private final PrivateChannelClickListener listener;

    public PrivateChannelsSection(String title, List<ChatChannel> channels, PrivateChannelClickListener listener) {
        super(title, channels);
        this.listener = listener;
    }

    @Override
    protected int getHeaderButtonTitle() {
        return R.string.channel_create_button_title;
    }

    @Override
    protected void onHeaderButtonClick() {
        this.listener.onCreateNewClick();
    }

    @Override
    protected void onChannelClick(int position, @NonNull ChatChannel channel) {
        this.listener.onChannelClick(position, channel);
    }
}
