/*
 * Forwards page console output from a WebView to the app log and handles file choosing for a
 * CustomerWebHomeFragment. The fragment is reached through a weak reference, so the client does
 * not keep it alive. Each new file chooser request first cancels the one still pending, then
 * stores its callback on the fragment and launches the picker intent.
 */
package com.dorvano.client.layout.fragments.customer;

import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;

public final class CustomerWebChromeClient extends WebChromeClient {

    final CustomerWebHomeFragment fragment;

    final LogTagSupplier logger;

    final WeakReference fragmentRef;

    public CustomerWebChromeClient(final LogTagSupplier logger, final CustomerWebHomeFragment nested, final WeakReference weeky) {
        super();
        this.fragment = nested;
        this.logger = logger;
        this.fragmentRef = weeky;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleLogger) {
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        Logger2.info(this.logger, "Console message received. [source = '" + consoleLogger.sourceId() + "'; line = '" + consoleLogger.lineNumber() + "'; message = '" + consoleLogger.message() + "']");
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, WebChromeClient.FileChooserParams params) {
        // Returning false when the fragment is gone tells the WebView that no chooser was shown.
        final CustomerWebHomeFragment out = (CustomerWebHomeFragment) this.fragmentRef.get();
        if (out == null) {
            return false;
        }
        // Cancel any pending file request before starting a new one.
        final ValueCallback previous = CustomerWebHomeFragment.getFileCallback(out);
        if (previous != null) {
            // Delivering null cancels the earlier request, so at most one callback is pending on
            // the fragment.
            previous.onReceiveValue(null);
        }
        CustomerWebHomeFragment.setFileCallback(out, valueCallback);
        CustomerWebHomeFragment.getFilePickerLauncher(out).launch(params.createIntent());
        // True tells the WebView that the stored callback will be given the result later.
        return true;
    }
}
