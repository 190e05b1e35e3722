package com.dorvano.core.deeplinks;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * A link that opens the app for an assistance: the assistance (company) code and the customer
 * code it carries, and where it came from.
 */
public final class DeepLink {
    public final Uri uri;
    public final String source;
    public final String assistanceCode;
    public final String customerCode;

    public DeepLink(Uri uri, String source) {
        this.uri = uri;
        this.source = source;
        this.assistanceCode = uri.isHierarchical() ? uri.getQueryParameter("assistancecode") : null;
        this.customerCode = uri.isHierarchical() ? uri.getQueryParameter("customercode") : null;
    }

    /**
     * Valid when it names an assistance.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(assistanceCode);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s: %s", source, uri);
    }
}
