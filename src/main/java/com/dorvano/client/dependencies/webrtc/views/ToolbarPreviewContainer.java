/*
 * Inflates a fixed layout into itself and hosts one swappable preview view inside the layout's
 * preview_container child. setPreview clears the container, stores the new view, then detaches
 * that view from any former parent and adds it. If the container is not found, both steps return
 * early and the preview is only stored.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.Views;

public class ToolbarPreviewContainer extends FrameLayout {
/* Implementation
 ******************************************************************************/

    /* Properties (Private)
     **************************************************************************/

    /* <ContentView:View> */
    private View getContentView() { return _contentView; }
    private View _contentView;
    /* </ContentView> */

    private ViewGroup getPreviewContainer() { return _previewContainer; }
    private ViewGroup _previewContainer;

    /* Properties (Public)
     **************************************************************************/

    /* <Preview:View> */
    public View getPreview() { return _preview; }
    public void setPreview(View view) {
        // Re-setting the same instance is a no-op, so the view is not removed and added again.
        if (_preview == view) { return; }
        // Every child of the container is removed, not only the previous preview; setting null
        // leaves the container empty.
        uninstallPreview();
        _preview = view;
        installPreview();
    }
    private View _preview;
    /* </Preview:View> */

    /* Construction
     **************************************************************************/

    /* <Construction> */
    private static void initialize(Context context, ToolbarPreviewContainer instance) {
        // With this instance as root, inflate attaches the layout to this container and returns
        // the root, so _contentView is this container itself.
        View contentView = inflate(context, R.layout.toolbar_preview_container, instance);
        instance._contentView = contentView;

        View previewContainerLayer = contentView.findViewById(R.id.preview_container);
        // The cast throws if preview_container is not a ViewGroup; if findViewById returns null,
        // installPreview and uninstallPreview return early.
        ViewGroup previewContainerLayer2 = (ViewGroup) previewContainerLayer;
        instance._previewContainer = previewContainerLayer2;
    }
    public ToolbarPreviewContainer(Context context) {
        super(context);
        initialize(context, this);
    }
    public ToolbarPreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, this);
    }
    public ToolbarPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, this);
    }
    /* </Construction> */

    /* <Preview> */
    private void installPreview() {
        ViewGroup containerView = getPreviewContainer();
        if (containerView == null) { return; }
        View subject = getPreview();
        if (subject == null) { return; }

        // addView throws if the child already has a parent, so the view is first detached from
        // wherever it was.
        Views.removeViewFromParent(subject);
        containerView.addView(subject);
    }
    private void uninstallPreview() {
        ViewGroup containerView = getPreviewContainer();
        if (containerView == null) { return; }

        containerView.removeAllViews();
    }
    /* </Preview> */
}
