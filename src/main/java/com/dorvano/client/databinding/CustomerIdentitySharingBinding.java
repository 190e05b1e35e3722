package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.dorvano.client.R;

/**
 * Binding of customer_identity_sharing_fragment: the QR code that shares the customer's identity, with its title and message.
 */
public final class CustomerIdentitySharingBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.qr_code_image, 3);
        sViewsWithIds.put(R.id.message_text, 4);
    }

    public final FrameLayout rootLayout;
    public final ConstraintLayout container;
    public final TextView titleText;
    public final ImageView qrCodeImage;
    public final TextView messageText;
    private long mDirtyFlags = -1L;

    public CustomerIdentitySharingBinding(View root) {
        this(root, mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }
    private CustomerIdentitySharingBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.container = (ConstraintLayout) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.qrCodeImage = (ImageView) bindings[3];
        this.messageText = (TextView) bindings[4];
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
