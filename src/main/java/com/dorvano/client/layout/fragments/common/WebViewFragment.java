/*
 * Hosts a single WebView inside a FrameLayout and shows a WebViewContent passed in the arguments
 * bundle, together with a JavaScript switch and a background colour. newInstance packs the
 * arguments, S reads the content back, onCreateView builds the views, and onViewCreated applies
 * the settings, attaches WebErrorClient and starts the load; without S having run, content is null
 * and nothing loads. c0 pauses the WebView, g0 resumes it, and W destroys it. Inset callbacks grow
 * the container's padding so the page clears the given insets.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.chat.expert.IndicatorFragment;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.utilities.Utilities;
import compat.ParcelableReader;
import androidx.core.graphics.Insets;
import utils.ViewUtils;

public class WebViewFragment extends IndicatorFragment {

    private static final String BACKGROUND_COLOR_KEY = "background_color";
    private static final String CONTENT_KEY = "content";
    private static final String JAVASCRIPT_ENABLED_KEY = "javascript_enabled";

    /**
     * The three values travel only in the arguments bundle; the fragment keeps no fields for the
     * colour or the JavaScript flag.
     */
    public static WebViewFragment newInstance(final WebViewContent content, final boolean javaScriptEnabled, final int backgroundColor) {
        final Bundle args = new Bundle();
        args.putInt(BACKGROUND_COLOR_KEY, backgroundColor);
        args.putParcelable(CONTENT_KEY, content);
        args.putBoolean(JAVASCRIPT_ENABLED_KEY, javaScriptEnabled);
        final WebViewFragment fragment = new WebViewFragment();
        fragment.K0(args);
        return fragment;
    }

    private WebViewContent content;
    /**
     * The FrameLayout around the WebView; inset padding is applied to it, not to the WebView.
     */
    private ViewGroup container;
    private WebView webView;

    /**
     * Padding only grows: with bottom padding 0 and insets.bottom 48 the container gets 48, and a
     * later call with 0 keeps 48. Top padding is never changed, and all three inset callbacks work
     * the same way and return true.
     */
    @Override
    public final boolean onComposerState(final Insets insets) {
        final ViewGroup container = this.container;
        if ( container != null ) {
            final int paddingBottom = Math.max(container.getPaddingBottom(), insets.bottom);
            final int paddingStart = Math.max(container.getPaddingLeft(), insets.left);
            final int paddingEnd = Math.max(container.getPaddingRight(), insets.right);
            container.setPadding(paddingStart, container.getPaddingTop(), paddingEnd, paddingBottom);
        }
        return true;
    }

    @Override
    public final boolean onSendState(final Insets insets) {
        final ViewGroup container = this.container;
        if ( container != null ) {
            final int paddingBottom = Math.max(container.getPaddingBottom(), insets.bottom);
            final int paddingStart = Math.max(container.getPaddingLeft(), insets.left);
            final int paddingEnd = Math.max(container.getPaddingRight(), insets.right);
            container.setPadding(paddingStart, container.getPaddingTop(), paddingEnd, paddingBottom);
        }
        return true;
    }

    @Override
    public final boolean onFocusState(final Insets insets) {
        final ViewGroup container = this.container;
        if ( container != null ) {
            final int paddingBottom = Math.max(container.getPaddingBottom(), insets.bottom);
            final int paddingStart = Math.max(container.getPaddingLeft(), insets.left);
            final int paddingEnd = Math.max(container.getPaddingRight(), insets.right);
            container.setPadding(paddingStart, container.getPaddingTop(), paddingEnd, paddingBottom);
        }
        return true;
    }

    @Override
    public final void S(final Bundle savedInstanceState) {
        super.S(savedInstanceState);
        final Bundle args = r();
        if ( args != null ) {
            // From API 33 the untyped Bundle.getParcelable is deprecated, so the read goes through
            // ParcelableReader; older versions use the untyped call and castOrNull.
            if (Build.VERSION.SDK_INT >= 33) {
                this.content = (WebViewContent) ParcelableReader.readContent(args);
            } else {
                this.content = Utilities.castOrNull(WebViewContent.class, args.getParcelable(CONTENT_KEY));
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "WebViewFragment";
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when there are no arguments
     * at all.
     */
    public final Integer getBackgroundColor() {
        final Bundle args = r();
        final Integer color;
        if ( args != null ) color = args.getInt(BACKGROUND_COLOR_KEY);
        else color = null;
        if ( color == null ) return null;

        return color;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();

        // Built in code rather than inflated, and both views fill their parent.
        final WebView web = new WebView(context);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web.setLayoutParams(params);

        final FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(params);
        layout.addView(web);

        this.webView = web;
        this.container = layout;

        return layout;
    }

    @Override
    public final void W() {
        final WebView webView = this.webView;
        if ( webView != null ) {
            // The field is nulled after destroy, so the pause and resume hooks and any later call
            // here find no WebView.
            webView.destroy();
            this.webView = null;
        }
        super.W();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final WebView webView = this.webView;
        if ( webView != null ) {
            final WebSettings settings = webView.getSettings();
            final Bundle args = r();
            // JavaScript stays off unless the arguments turn it on.
            settings.setJavaScriptEnabled(args != null && args.getBoolean(JAVASCRIPT_ENABLED_KEY));
            // The error client is attached before the load starts, so failures of the first load
            // are reported.
            webView.setWebViewClient(new WebErrorClient(this));

            final WebViewContent content = this.content;
            if ( content != null ) content.load(webView);
        }

        final ViewGroup container = this.container;
        final Bundle args = r();
        final Integer color;
        if ( args != null ) color = args.getInt(BACKGROUND_COLOR_KEY);
        else color = null;
        ViewUtils.setBackgroundColor(container, color);
    }

    @Override
    public final void c0() {
        final WebView webView = this.webView;
        // Pauses the WebView before delegating to the superclass; g0 resumes it after delegating.
        if ( webView != null ) webView.onPause();
        super.c0();
    }

    @Override
    public final void applyComposerPadding() {
        Utilities.ifLet(this.container, new DispatchBlock(10), null);
    }

    @Override
    public final void g0() {
        super.g0();
        final WebView webView = this.webView;
        if ( webView != null ) webView.onResume();
    }

    @Override
    public final void setNavigationVisible(final boolean visible) {
        // Ignores the argument: navigation is shown exactly when expert mode is off, whereas
        // SettingsFragment only ever hides it.
        super.setNavigationVisible(!PersistenceStore.isExpertModeActive());
    }
}
