/*
 * Connection and notice callbacks for an AppLifecycleManager; both do nothing by default, and
 * ChatListener extends this interface.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomMessage;

public interface SessionObserver {
    default void onConnectionChanged(AppLifecycleManager appLifecycleManager, boolean z) {
    }

    default void onSessionNotice(AppLifecycleManager appLifecycleManager, ChatRoomMessage chatRoomMessage, String str, boolean z) {
    }
}
