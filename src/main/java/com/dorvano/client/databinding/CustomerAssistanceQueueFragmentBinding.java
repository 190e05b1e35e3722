package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.dorvano.client.R;

/**
 * Binding of customer_assistance_queue_fragment: the company and queue the customer waits in, and the button that leaves it.
 */
public final class CustomerAssistanceQueueFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_image, 1);
        sViewsWithIds.put(R.id.logo_image, 2);
        sViewsWithIds.put(R.id.company_name_text, 3);
        sViewsWithIds.put(R.id.queue_title_text, 4);
        sViewsWithIds.put(R.id.queue_text, 5);
        sViewsWithIds.put(R.id.stop_button, 6);
    }

    public final ConstraintLayout rootLayout;
    public final ImageView backgroundImage;
    public final ImageView logoImage;
    public final TextView companyNameText;
    public final TextView queueTitleText;
    public final TextView queueText;
    public final Button stopButton;
    private long mDirtyFlags = -1L;

    public CustomerAssistanceQueueFragmentBinding(View root) {
        this(root, mapBindings(null, root, 7, sIncludes, sViewsWithIds));
    }
    private CustomerAssistanceQueueFragmentBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.backgroundImage = (ImageView) bindings[1];
        this.logoImage = (ImageView) bindings[2];
        this.companyNameText = (TextView) bindings[3];
        this.queueTitleText = (TextView) bindings[4];
        this.queueText = (TextView) bindings[5];
        this.stopButton = (Button) bindings[6];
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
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
}
