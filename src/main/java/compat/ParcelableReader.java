package compat;

import android.os.Bundle;

import com.dorvano.client.layout.fragments.common.WebViewContent;

/**
 * Typed reads of parcelables from bundles (API 33 and later).
 */
public final class ParcelableReader {
    private ParcelableReader() {
    }

    /**
     * The web content stored under "content" (WebViewFragment's arguments), or null.
     */
    public static Object readContent(Bundle bundle) {
        return bundle.getParcelable("content", WebViewContent.class);
    }
}
