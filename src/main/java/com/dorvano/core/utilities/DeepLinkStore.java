package com.dorvano.core.utilities;

import android.net.Uri;

/**
 * The deep link the app was opened with, as the link service reports it: the link, and whether it
 * is still being fetched.
 */
public final class DeepLinkStore {
    private static Uri deepLink;
    private static boolean fetching;

    private DeepLinkStore() {
    }

    public static synchronized Uri getDeepLink() {
        return deepLink;
    }

    public static synchronized boolean isFetching() {
        return fetching;
    }

    public static synchronized void setFetching(boolean fetching) {
        DeepLinkStore.fetching = fetching;
    }

    /**
     * A link ends the fetch.
     */
    public static synchronized void setDeepLink(Uri deepLink) {
        DeepLinkStore.deepLink = deepLink;
        DeepLinkStore.fetching = false;
    }
}
