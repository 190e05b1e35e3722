/*
 * Opens a URL through the application's AppDelegate; null or empty URLs are ignored.
 */
package com.dorvano.client.layout.fragments.customer;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.StartAssistanceBlock;
import com.dorvano.roots.AppContext;

public final class UrlOpener extends StartAssistanceBlock {

    final CustomerCompanySelectionFragment fragment;

    public UrlOpener(final CustomerCompanySelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void openUrl(final String url) {
        if (TextUtils.isEmpty(url) == false) {
            final AppContext appContext = AppContext.getInstance();
            final Uri uri = Uri.parse(url);
            // The AppContext singleton must be an AppDelegate, or this cast throws
            // ClassCastException.
            final AppDelegate app = (AppDelegate) appContext;
            // The URL is parsed into a Uri and passed on in its string form.
            app.openUrl(uri.toString());
        }
    }
}
