/*
 * Binds an inflated board layout to its view references. mapBindings fills a five-slot array by
 * view id, and the private constructor casts the slots into the base-class fields. A long of dirty
 * flags tracks pending rebinds: m() sets it to 1 and requests a rebind, h() resets it to 0, and
 * l() reports whether it is nonzero.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public final class BoardViewBinding extends BoardLayoutBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-to-slot table: content_area fills contentFrame (slot 1), zoomable_view_container
        // fills zoomableView (2), board_view fills boardView (3), and hud_fragment_container fills
        // hudContainer (4).
        sViewsWithIds.put(R.id.content_area, 1);
        sViewsWithIds.put(R.id.zoomable_view_container, 2);
        sViewsWithIds.put(R.id.board_view, 3);
        sViewsWithIds.put(R.id.hud_fragment_container, 4);
    }

    public BoardViewBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 5, sIncludes, sViewsWithIds));
    }

    private BoardViewBinding(View root, Object[] objects) {
        super(null, root, (BoardView) objects[3], (FrameLayout) objects[1], (FrameLayout) objects[4],
                (ZoomableLayout) objects[2]);
        mDirtyFlags = -1L;

        // Slot 0 is the root, kept privately as a ConstraintLayout; its tag is cleared once it has
        // been taken from the mapped array.
        rootLayout = (ConstraintLayout) objects[0];
        rootLayout.setTag(null);

        setRootTag(root);
        m();
    }

    @Override
    public void h() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean l() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void m() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
