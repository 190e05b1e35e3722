/*
 * Hosts a single preview view inside a container that is inflated from a layout into this
 * FrameLayout. The constructor looks the container up once, and setPreview then empties it and
 * moves the new view in, first detaching that view from any earlier parent.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.Views;

public final class PreviewContainerView extends FrameLayout {

    //
    // Components

    private View contentView;
    private ViewGroup previewContainer;

    //
    // Metadata

    private View preview;

    //
    // Construction

    public PreviewContainerView(Context context) {
        super(context);
        contentView = View.inflate(context, R.layout.toolbar_preview_container, this);
        previewContainer = contentView.findViewById(R.id.preview_container);
    }

    //
    // Accessors

    private View getContentView() {
        return contentView;
    }
    private ViewGroup getPreviewContainer() {
        return previewContainer;
    }

    public View getPreview() {
        return preview;
    }
    /**
     * Setting the same view again does nothing, and setting null just empties the container. The
     * new view is detached first because Android refuses to add a view that still has a parent.
     */
    public void setPreview(View newPreview) {
        View oldPreview = preview;
        if (oldPreview == newPreview) {
            return;
        }

        ViewGroup previewContainer = getPreviewContainer();
        if (previewContainer != null) {
            previewContainer.removeAllViews();
        }

        preview = newPreview;

        if (previewContainer != null) {
            View preview = getPreview();
            if (preview != null) {
                Views.removeViewFromParent(preview);
                previewContainer.addView(preview);
            }
        }
    }
}
