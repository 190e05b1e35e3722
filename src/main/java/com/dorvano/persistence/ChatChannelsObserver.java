/*
 * Callback whose method reference ChatChannelsStore.notifyChanged hands to its observers.
 */
package com.dorvano.persistence;

public interface ChatChannelsObserver {
    void onChatChannelsChanged();
}
