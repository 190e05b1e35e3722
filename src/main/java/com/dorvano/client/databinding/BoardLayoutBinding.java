/*
 * Abstract holder for a board layout's views: the BoardView, a ZoomableLayout, and two frames, one
 * for content and one for a HUD. Subclasses locate the views and pass them to the constructor,
 * which stores them unchanged.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public abstract class BoardLayoutBinding extends androidx.databinding.ViewDataBinding {

    public static final int NONE;

    public final BoardView boardView;

    public final FrameLayout contentFrame;

    public final FrameLayout hudContainer;

    public final ZoomableLayout zoomableView;

    static {
        NONE = 0;
    }

    public BoardLayoutBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
                                 BoardView boardView, FrameLayout contentFrame, FrameLayout hudContainer,
                                 ZoomableLayout zoomableView) {
        // Zero observable local fields; this binding holds only view references.
        super(_bindingComponent, _root, 0);
        this.boardView = boardView;
        this.contentFrame = contentFrame;
        this.hudContainer = hudContainer;
        this.zoomableView = zoomableView;
    }
}
