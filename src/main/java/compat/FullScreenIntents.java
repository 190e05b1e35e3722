package compat;

import android.app.NotificationManager;

public final class FullScreenIntents {
    private FullScreenIntents() {
    }

    /**
     * From API 34 the user decides whether the app may post full-screen intents.
     */
    public static boolean canUse(NotificationManager notificationManager) {
        return notificationManager.canUseFullScreenIntent();
    }
}
