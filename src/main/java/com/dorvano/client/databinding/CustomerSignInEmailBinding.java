package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.databinding.ViewDataBinding;
import com.dorvano.client.R;

/**
 * Binding of customer_sign_in_email_fragment: the e-mail and name the customer signs in with.
 */
public final class CustomerSignInEmailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.email_input, 2);
        sViewsWithIds.put(R.id.name_input, 3);
    }

    public final ScrollView rootLayout;
    public final LinearLayout contentLayout;
    public final EditText emailInput;
    public final EditText nameInput;
    private long mDirtyFlags = -1L;

    public CustomerSignInEmailBinding(View root) {
        this(root, mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private CustomerSignInEmailBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.rootLayout = (ScrollView) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.emailInput = (EditText) bindings[2];
        this.nameInput = (EditText) bindings[3];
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
}
