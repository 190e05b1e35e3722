package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of activity_base: the content layout, and the edges and corners around it.
 */
public final class ActivityLayoutBinding {
    private final ConstraintLayout rootView;
    public final View bottomEdge;
    public final View bottomLeftCorner;
    public final View bottomRightCorner;
    public final FrameLayout contentLayout;
    public final View leftEdge;
    public final View rightEdge;
    public final View topEdge;
    public final View topLeftCorner;
    public final View topRightCorner;

    public ActivityLayoutBinding(ConstraintLayout rootView, View bottomEdge, View bottomLeftCorner,
            View bottomRightCorner, FrameLayout contentLayout, View leftEdge, View rightEdge, View topEdge,
            View topLeftCorner, View topRightCorner) {
        this.rootView = rootView;
        this.bottomEdge = bottomEdge;
        this.bottomLeftCorner = bottomLeftCorner;
        this.bottomRightCorner = bottomRightCorner;
        this.contentLayout = contentLayout;
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.topEdge = topEdge;
        this.topLeftCorner = topLeftCorner;
        this.topRightCorner = topRightCorner;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
