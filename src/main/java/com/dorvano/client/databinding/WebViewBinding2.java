/*
 * Abstract binding base for a screen that shows a WebView with an ActivityIndicatorView. It keeps
 * both views passed by a subclass and registers no observed fields with ViewDataBinding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class WebViewBinding2
extends ViewDataBinding {
    public final ActivityIndicatorView activityIndicator;
    public final WebView webView;

    public WebViewBinding2(DataBindingComponent bindingComponent, View root, ActivityIndicatorView activityIndicator, WebView webView) {
        super(bindingComponent, root, 0);
        this.activityIndicator = activityIndicator;
        this.webView = webView;
    }
}
