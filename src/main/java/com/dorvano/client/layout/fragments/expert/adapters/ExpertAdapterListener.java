package com.dorvano.client.layout.fragments.expert.adapters;

import com.dorvano.data.ChatMessage;

/**
 * Told when a message row of an ExpertMessageAdapter is tapped.
 */
public interface ExpertAdapterListener {
    default void onMessageClicked(ChatMessage message) {
    }
}
