package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the create button while the channel name holds more than whitespace.
 */
public final class ChannelNameWatcher implements TextWatcher {
    public final ExpertChatChannelCreateFragment fragment;

    public ChannelNameWatcher(ExpertChatChannelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        ExpertChatChannelCreateFragment.updateCreateButton(this.fragment);
    }
}
