/*
 * Turns a WebView load error into a queued alert whose title is a generic error, whose message is
 * the error's own description and which has a single OK button with no action. This is the
 * request-based onReceivedError, so it is called for failed subresources as well as for the main
 * page, and one page can queue several alerts.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import alerts.AlertConfig;
import dialogs.DialogPresenter;
import dialogs.Dialogs;
import dialogs.DialogButton;
import com.dorvano.client.R;
import com.jackfelle.jfkit.core.operations.Operation;

public final class WebErrorClient extends WebViewClient {

    final WebViewFragment fragment;

    public WebErrorClient(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        final Context context = view.getContext();
        final AlertConfig config = new AlertConfig();
        config.title = context.getString(R.string.general_error);
        config.message = error.getDescription().toString();
        config.positiveButton = new DialogButton(context.getString(R.string.general_ok), null);
        final Operation.QueuePriority priority = Dialogs.DEFAULT_PRIORITY;
        Dialogs.enqueue(new DialogPresenter(config, 1), priority);
    }
}
