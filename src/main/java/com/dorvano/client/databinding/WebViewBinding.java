/*
 * Concrete binding for a web view layout. It maps the WebView and an ActivityIndicatorView, passes
 * them to WebViewBinding2, and keeps the root RelativeLayout privately. A dirty flag tracks
 * pending rebinds, and executeBindings only clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class WebViewBinding extends WebViewBinding2 {
    private static final IncludedLayouts includes = null;

    /**
     * The two ids use slots 1 and 2; slot 0 is the root, hence size 3.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.webView, 1);
        viewsWithIds.put(R.id.activity_indicator_view, 2);
    }
    /**
     * -1 at first, set to 1 by invalidateAll and reset to 0 by executeBindings.
     */
    private long dirtyFlags = -1L;
    // views
    private final RelativeLayout rootLayout;

    public WebViewBinding(View root) {
        this(root, mapBindings(root, 3, includes, viewsWithIds));
    }
    private WebViewBinding(View root, Object[] bindings) {
        // Slot 2, the indicator, is passed before slot 1, the WebView, to follow the parent's
        // parameter order.
        super(null, root, (ActivityIndicatorView) bindings[2], (WebView) bindings[1]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag after lookup, then links the binding to the root and requests the
        // first rebind.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

}
