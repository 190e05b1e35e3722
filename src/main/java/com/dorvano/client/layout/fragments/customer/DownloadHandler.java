/*
 * Handles WebView downloads by asking another app to view the download URL instead of fetching it
 * here.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class DownloadHandler implements DownloadListener {

    public final CustomerWebHomeFragment fragment;

    public DownloadHandler(final CustomerWebHomeFragment context) {
        this.fragment = context;
    }

    @Override
    public final void onDownloadStart(final String url,
                                      final String userAgent,
                                      final String contentDisposition,
                                      final String mimeType,
                                      final long contentLength) {
        // Only url is used; the user agent, content disposition, MIME type and length are ignored.
        CustomerWebHomeFragment frag = this.fragment;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // startActivity throws ActivityNotFoundException when no installed activity handles
            // ACTION_VIEW for the parsed URI.
            frag.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can view this URL; the download is dropped.
        }
    }
}
