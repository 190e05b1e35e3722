/*
 * Binds the video call screen's layout through the board-screen base class. mapBindings collects
 * the root and nine id'd views into a 10-slot array, and the private constructor passes slots 1 to
 * 9 to BoardScreenBaseBinding and keeps the root privately. No data is bound, so invalidateAll
 * only sets one dirty bit and schedules a rebind, and executeBindings clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public final class VideoCallBinding extends BoardScreenBaseBinding {

    private long mDirtyFlags = -1;
    /**
     * Root of the layout, kept private because the base exposes only the named views.
     */
    private final ConstraintLayout mboundView0;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 9; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.docked_area, 1);
        sViewsWithIds.put(R.id.docked_area_camera_icon_view, 2);
        sViewsWithIds.put(R.id.docked_preview_container, 3);
        sViewsWithIds.put(R.id.video_capturing_indicators, 4);
        sViewsWithIds.put(R.id.take_picture_indicators, 5);
        sViewsWithIds.put(R.id.barcode_scanner_fragment_container, 6);
        sViewsWithIds.put(R.id.zoomable_view_container, 7);
        sViewsWithIds.put(R.id.board_view, 8);
        sViewsWithIds.put(R.id.hud_fragment_container, 9);
    }

    public VideoCallBinding(View bindingComponent) {
        // 10 slots: the root plus nine ids.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 10, sIncludes, sViewsWithIds));
    }
    private VideoCallBinding(View bindingComponent, Object[] views) {

        // Arguments follow the base parameter order; e.g. views[6], the barcode scanner container,
        // comes first and views[8], the BoardView, second. Casts to app view classes such as
        // ZoomableLayout and PercentFrameLayout fail if the layout declares other types at those
        // ids.
        super(null, bindingComponent, (FrameLayout) views[6], (BoardView) views[8], (FrameLayout) views[1],
              (ImageView) views[2], (PercentFrameLayout) views[3], (FrameLayout) views[9], (ConstraintLayout) views[5],
              (ConstraintLayout) views[4], (ZoomableLayout) views[7]);
        this.mboundView0 = (ConstraintLayout) views[0];
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(bindingComponent);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns instead of ORing; with only one bit in use, both give 0x1.
        synchronized(this) {
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing is all a pass does, so hasPendingBindings becomes false after the first pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
