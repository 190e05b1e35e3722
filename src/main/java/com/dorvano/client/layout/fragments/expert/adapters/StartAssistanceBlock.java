package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;

import com.dorvano.data.ChatChannel;

/**
 * A tap on a joinable channel asks whether to join it.
 */
public final class StartAssistanceBlock implements View.OnClickListener {
    public final JoinableChannelAdapter adapter;
    public final ChatChannel channel;

    public StartAssistanceBlock(JoinableChannelAdapter adapter, ChatChannel channel) {
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        JoinableChannelAdapter.showJoinConfirmation(this.adapter, this.channel);
    }
}
