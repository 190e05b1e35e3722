package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.dorvano.client.R;

/**
 * Binding of customer_sign_in_email_fragment: the e-mail and password the customer signs in with,
 * the sign-in button and the link to password recovery.
 */
public final class CustomerSignInEmailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.email_input, 2);
        sViewsWithIds.put(R.id.name_input, 3);
        sViewsWithIds.put(R.id.container, 4);
        sViewsWithIds.put(R.id.background_logo, 5);
        sViewsWithIds.put(R.id.title_label, 6);
        sViewsWithIds.put(R.id.email_label, 7);
        sViewsWithIds.put(R.id.name_label, 8);
        sViewsWithIds.put(R.id.link_text, 9);
        sViewsWithIds.put(R.id.sign_in_button, 10);
    }

    public final ScrollView rootLayout;
    public final LinearLayout contentLayout;
    public final EditText emailInput;
    public final EditText nameInput;
    public final LinearLayout container;
    public final ImageView logoImage;
    public final TextView titleText;
    public final TextView emailLabel;
    public final TextView nameLabel;
    public final TextView linkText;
    public final Button signInButton;
    private long mDirtyFlags = -1L;

    public CustomerSignInEmailBinding(View root) {
        this(root, mapBindings(root, 11, sIncludes, sViewsWithIds));
    }
    private CustomerSignInEmailBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.rootLayout = (ScrollView) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.emailInput = (EditText) bindings[2];
        this.nameInput = (EditText) bindings[3];
        this.container = (LinearLayout) bindings[4];
        this.logoImage = (ImageView) bindings[5];
        this.titleText = (TextView) bindings[6];
        this.emailLabel = (TextView) bindings[7];
        this.nameLabel = (TextView) bindings[8];
        this.linkText = (TextView) bindings[9];
        this.signInButton = (Button) bindings[10];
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
