/*
 * Abstract holder for nine views of a board screen: a BoardView, a ZoomableLayout, a
 * PercentFrameLayout, a background ImageView, root, game and overlay frames, and left and right
 * ConstraintLayout panels. A subclass finds the views and passes them in, and the constructor
 * stores each one as given.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public abstract class BoardScreenBaseBinding extends androidx.databinding.ViewDataBinding {

    public static final int NONE;

    public final ImageView backgroundView;

    public final BoardView boardView;

    public final FrameLayout gameFrame;

    public final PercentFrameLayout percentLayout;

    public final FrameLayout overlayFrame;

    public final ConstraintLayout leftPanel;

    public final ConstraintLayout rightPanel;

    /**
     * Both this frame and _root are passed to the constructor; nothing here requires them to be
     * the same view.
     */
    public final FrameLayout rootFrame;
    public final ZoomableLayout zoomableView;

    static {
        NONE = 0;
    }

    public BoardScreenBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            FrameLayout rootFrame, BoardView boardView,
            FrameLayout gameFrame, ImageView backgroundView,
            PercentFrameLayout percentLayout, FrameLayout overlayFrame,
            ConstraintLayout leftPanel, ConstraintLayout rightPanel,
            ZoomableLayout zoomableView) {
        // No observable local fields. The parameter order differs from the order the fields are
        // declared in, so callers must follow the parameter list, not the field list.
        super(_bindingComponent, _root, 0);
        this.rootFrame = rootFrame;
        this.boardView = boardView;
        this.gameFrame = gameFrame;
        this.backgroundView = backgroundView;
        this.percentLayout = percentLayout;
        this.overlayFrame = overlayFrame;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.zoomableView = zoomableView;
    }
}
