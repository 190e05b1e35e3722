/*
 * Binds the sharing settings form. mapBindings gathers the scroll-view root and seventeen id'd
 * views into an 18-slot array, and the private constructor hands slots 1 to 17 to
 * SettingsFormBaseBinding and keeps the root privately. The form binds no data, so its dirty state
 * is a single bit: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class SharingSettingsBinding extends SettingsFormBaseBinding {

    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1;
    private final ScrollView mboundView0;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids take slots 1 to 17 in the order they are put here; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_view, 1);
        sViewsWithIds.put(R.id.title_label, 2);
        sViewsWithIds.put(R.id.phone_prefix_field, 3);
        sViewsWithIds.put(R.id.phone_number_field, 4);
        sViewsWithIds.put(R.id.top_line, 5);
        sViewsWithIds.put(R.id.platform_row, 6);
        sViewsWithIds.put(R.id.platform_label, 7);
        sViewsWithIds.put(R.id.platform_field, 8);
        sViewsWithIds.put(R.id.visibility_row, 9);
        sViewsWithIds.put(R.id.visibility_label, 10);
        sViewsWithIds.put(R.id.visibility_field, 11);
        sViewsWithIds.put(R.id.bottom_line, 12);
        sViewsWithIds.put(R.id.expiration_row, 13);
        sViewsWithIds.put(R.id.expiration_label, 14);
        sViewsWithIds.put(R.id.expiration_field, 15);
        sViewsWithIds.put(R.id.sms_button, 16);
        sViewsWithIds.put(R.id.link_button, 17);
    }

    public SharingSettingsBinding(View bindingComponent) {
        // 18 slots: the root plus seventeen ids.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 18, sIncludes, sViewsWithIds));
    }
    private SharingSettingsBinding(View bindingComponent, Object[] views) {

        // Arguments follow the superclass parameter order, so indices are out of sequence; e.g.
        // views[12], the bottom line, comes first and views[17], the link button, sixth. Each cast
        // throws ClassCastException if the layout's view at that id has another type.
        super(null, bindingComponent, (View) views[12], (ConstraintLayout) views[1], (Spinner) views[15], (TextView) views[14],
              (LinearLayout) views[13], (Button) views[17], (EditText) views[4], (EditText) views[3], (Spinner) views[8],
              (TextView) views[7], (LinearLayout) views[6], (Button) views[16], (TextView) views[2], (View) views[5],
              (Spinner) views[11], (TextView) views[10], (LinearLayout) views[9]);
        this.mboundView0 = (ScrollView) views[0];
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(bindingComponent);

        // The first pass only clears the flag; it sets nothing on the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
