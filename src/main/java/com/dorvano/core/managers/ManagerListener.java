/*
 * Listener contract for manager events, built on SessionObserver. Every method defaults to doing
 * nothing, so implementers override only the events they need.
 */
package com.dorvano.core.managers;

import com.dorvano.data.Customer;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.TranslationSettings;

public interface ManagerListener extends SessionObserver {

    default void onReset() {
    }

    default void onResult(ChatChannel channel) {
    }

    default void onStateChanged(TranslationSettings transferState) {
    }

    default void onDataChanged(Customer previousData, Customer currentData) {
    }

    default void onClosed() {
    }
}
