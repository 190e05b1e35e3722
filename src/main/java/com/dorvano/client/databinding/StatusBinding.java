package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.ProgressView;

/**
 * Concrete binding of R.layout.assistance_status, the HUD of AssistanceFragment. Its included
 * bandwidth bar gets its own binding.
 */
public final class StatusBinding extends StatusBindingBase {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.status_bandwidth, 1);
        sViewsWithIds.put(R.id.status_title, 2);
        sViewsWithIds.put(R.id.status_container, 3);
        sViewsWithIds.put(R.id.status_first_box, 4);
        sViewsWithIds.put(R.id.status_second_box, 5);
        sViewsWithIds.put(R.id.status_third_box, 6);
        sViewsWithIds.put(R.id.status_divider, 7);
        sViewsWithIds.put(R.id.status_value, 8);
        sViewsWithIds.put(R.id.status_progress_bar, 9);
        sViewsWithIds.put(R.id.status_progress_row, 10);
        sViewsWithIds.put(R.id.status_progress_container, 11);
        sViewsWithIds.put(R.id.status_percent, 12);
        sViewsWithIds.put(R.id.status_progress_view, 13);
        sViewsWithIds.put(R.id.status_label, 14);
        sViewsWithIds.put(R.id.status_footer, 15);
        sViewsWithIds.put(R.id.status_footer_start, 16);
        sViewsWithIds.put(R.id.status_footer_middle, 17);
        sViewsWithIds.put(R.id.status_footer_end, 18);
        sViewsWithIds.put(R.id.status_footer_scroll, 19);
    }

    public static StatusBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new StatusBinding(inflater.inflate(R.layout.assistance_status, parent, false));
    }

    public StatusBinding(View root) {
        this(root, mapBindings(root, 20, null, sViewsWithIds));
    }

    private StatusBinding(View root, Object[] views) {
        super(null, root, new BandwidthBinding((View) views[1]), (TextView) views[2], (ConstraintLayout) views[3],
                (LinearLayout) views[4], (LinearLayout) views[5], (LinearLayout) views[6], (View) views[7],
                (TextView) views[8], (ProgressBar) views[9], (LinearLayout) views[10], (LinearLayout) views[11],
                (TextView) views[12], (ProgressView) views[13], (TextView) views[14], (ConstraintLayout) views[15],
                (LinearLayout) views[16], (LinearLayout) views[17], (LinearLayout) views[18],
                (HorizontalScrollView) views[19]);
        setRootTag(root);
    }
}
