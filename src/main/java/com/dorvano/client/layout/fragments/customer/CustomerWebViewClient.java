/*
 * Logs page loads for a CustomerWebHomeFragment's WebView, and on each finished page runs a
 * CustomerActionBlock on the fragment if it is still reachable. It also decides which navigations
 * the WebView may load itself.
 */
package com.dorvano.client.layout.fragments.customer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class CustomerWebViewClient extends WebViewClient {

    final CustomerWebHomeFragment fragment;

    final WeakReference fragmentRef;

    final LogTagSupplier logger;

    public CustomerWebViewClient(final LogTagSupplier logger, final CustomerWebHomeFragment nested, final WeakReference weeky) {
        super();
        this.fragment = nested;
        this.fragmentRef = weeky;
        this.logger = logger;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Logger2.info(this.logger, "Page finished. [url = \'" + url + "\']");
        super.onPageFinished(view, url);
        // Does nothing when the fragment has been collected.
        Utilities.ifLet((CustomerWebHomeFragment) this.fragmentRef.get(), new CustomerActionBlock(19), null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView context, String url) {
        final CustomerWebHomeFragment out = (CustomerWebHomeFragment) this.fragmentRef.get();
        // Returning true stops the WebView from loading the URL itself. That happens when the
        // fragment is gone or its home URL is set, except when the whole URL matches the pattern
        // "retry.html".
        return (out == null || out.getHomeUrlSet()) && !url.matches("retry.html");
    }
}
