package com.dorvano.client.layout.fragments.expert;

/**
 * The chat channel screen whose input field produced the text to send.
 */
public final class ChatInputAction {
    public final ExpertChatChannelFragment fragment;

    public ChatInputAction(ExpertChatChannelFragment fragment) {
        this.fragment = fragment;
    }
}
