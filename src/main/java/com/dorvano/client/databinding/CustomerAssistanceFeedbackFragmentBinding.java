package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.dorvano.client.R;

/**
 * Binding of customer_assistance_feedback_fragment: the rating buttons shown after an assistance.
 */
public final class CustomerAssistanceFeedbackFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_view, 1);
        sViewsWithIds.put(R.id.icon_view, 2);
        sViewsWithIds.put(R.id.title_label, 3);
        sViewsWithIds.put(R.id.very_bad_button, 4);
        sViewsWithIds.put(R.id.bad_button, 5);
        sViewsWithIds.put(R.id.good_button, 6);
        sViewsWithIds.put(R.id.skip_button, 7);
    }

    public final ConstraintLayout rootLayout;
    public final ImageView headerView;
    public final ImageView iconView;
    public final TextView titleLabel;
    public final ImageButton veryBadButton;
    public final ImageButton badButton;
    public final ImageButton goodButton;
    public final Button skipButton;
    private long mDirtyFlags = -1L;

    public CustomerAssistanceFeedbackFragmentBinding(View root) {
        this(root, mapBindings(null, root, 8, sIncludes, sViewsWithIds));
    }
    private CustomerAssistanceFeedbackFragmentBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.headerView = (ImageView) bindings[1];
        this.iconView = (ImageView) bindings[2];
        this.titleLabel = (TextView) bindings[3];
        this.veryBadButton = (ImageButton) bindings[4];
        this.badButton = (ImageButton) bindings[5];
        this.goodButton = (ImageButton) bindings[6];
        this.skipButton = (Button) bindings[7];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
