package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.webkit.WebView;

/**
 * Web content given as the URL of a page to open, content type 2.
 */
public final class SecondaryContentItem extends WebViewContent {
    private final String url;

    public SecondaryContentItem(final String url) {
        super(2);
        this.url = url;
    }

    // The creator has already read the content type.
    public SecondaryContentItem(final Parcel source) {
        this(source.readString());
    }

    @Override
    public void load(final WebView target) {
        target.loadUrl(this.url);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }
}
