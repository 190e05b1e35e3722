package com.dorvano.core.notifications;

import com.dorvano.roots.AppContext;

/**
 * Contains keys used by the ringing notifications module.
 */
public abstract class RingingNotificationKeys {

    final static String notificationsPrefix;
    final static String actionPrefix;
    final static String extraPrefix;

    static {
        // Touches the application instance before the keys are set.
        AppContext.getApp();
        // Every action and extra key in the notifications module is built from these prefixes, so
        // the intents posted and the intents received must be matched against the same values.
        notificationsPrefix = "com.dorvano.client.ringing_notifications";
        actionPrefix        = notificationsPrefix + ".action";
        extraPrefix         = notificationsPrefix + ".extra";
    }

}
