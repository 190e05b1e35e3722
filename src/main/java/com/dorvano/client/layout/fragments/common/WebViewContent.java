/*
 * Abstract Parcelable for something a WebView can show, where each subclass puts its content into
 * the given view through load. Only the contentType tag is written here, so subclasses that carry
 * more data must write it in their own writeToParcel.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

public abstract class WebViewContent implements Parcelable {
    public static final Creator<WebViewContent> CREATOR = new android.support.v4.media.a_2(25);
    private final int contentType;

    public WebViewContent(final int contentType) {
        this.contentType = contentType;
    }

    public abstract void load(final WebView target);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.contentType);
    }
}
