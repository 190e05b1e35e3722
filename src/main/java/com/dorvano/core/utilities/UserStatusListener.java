/*
 * Listener callbacks for connected and connecting changes, both no-ops by default.
 */
package com.dorvano.core.utilities;

public interface UserStatusListener {
    default void onConnectedChanged(boolean z) {
    }

    default void onConnectingChanged(boolean z) {
    }
}
