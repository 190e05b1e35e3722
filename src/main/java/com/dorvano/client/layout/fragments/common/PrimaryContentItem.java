package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.webkit.WebView;

/**
 * Web content given as an HTML text (the bundled privacy and license pages), content type 1.
 */
public final class PrimaryContentItem extends WebViewContent {
    private final String html;

    public PrimaryContentItem(final String html) {
        super(1);
        this.html = html;
    }

    // The creator has already read the content type.
    public PrimaryContentItem(final Parcel source) {
        this(source.readString());
    }

    @Override
    public void load(final WebView target) {
        target.loadDataWithBaseURL(null, this.html, "text/html", "UTF-8", null);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.html);
    }
}
