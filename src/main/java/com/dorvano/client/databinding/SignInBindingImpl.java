/*
 * Wires a sign-in form to its presenter. The constructor maps views to slots, builds one click
 * listener and schedules a first pass, which attaches that listener to the action button.
 * setPresenter only records the presenter and sets a flag, because the click handler reads
 * mPresenter at click time, not at bind time. mDirtyFlags is guarded by this object's lock and
 * uses two bits: 0x1 for a presenter change and 0x2 for a full rebind.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.generated.callback.ClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.fragments.expert.ExpertPasswordRecoveryFragment;

public final class SignInBindingImpl extends SignInBinding implements ClickCallback {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1, the action button, is not in this id table; it is found through its tag in the
        // layout, and the constructor clears that tag.
        sViewsWithIds.put(R.id.pageTitle, 2);
        sViewsWithIds.put(R.id.email_field, 3);
        sViewsWithIds.put(R.id.password_field, 4);
        sViewsWithIds.put(R.id.sign_in_button, 5);
        sViewsWithIds.put(R.id.activity_indicator_view, 6);
    }
    @NonNull
    private final RelativeLayout mRootLayout;
    /**
     * Built once in the constructor and attached on each full pass; the same instance is reused
     * every time.
     */
    @Nullable
    private final android.view.View.OnClickListener mClickCallback;
    private long mDirtyFlags = -1L;

    public SignInBindingImpl(@NonNull View root) {
        this(null, root, ViewDataBinding.mapBindings(root, 7, sIncludes, sViewsWithIds));
    }
    private SignInBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root
            , (ActivityIndicatorView) bindings[6]
            , (EditText) bindings[3]
            , (TextView) bindings[2]
            , (EditText) bindings[4]
            , (Button) bindings[1]
            , (Button) bindings[5]
            );
        this.mRootLayout = (RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.actionButton.setTag(null);

        setRootTag(root);
        mClickCallback = new ViewClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPresenter(@Nullable SignInPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // 0x1 marks the presenter change; executeBindings does nothing for this bit alone,
            // since onClick reads mPresenter when the click happens.
            mDirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and clears them under the lock, so flags set during
            // the pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after the constructor the flags are 0x2, so the listener is attached; after
        // setPresenter they are 0x1, and 0x1 & 0x2 is 0, so nothing is redone.
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(mClickCallback);
        }
    }
    @Override
    public final void onClick(android.view.View callbackArg_0, int sourceId) {
        SignInPresenter presenter = mPresenter;
        // A click before any presenter is set does nothing. The presenter must be an
        // ExpertSignInActivity, or the cast below throws ClassCastException.
        if (presenter != null) {
            // Passes the password recovery fragment to the activity's navigator.
            ExpertSignInActivity activity = (ExpertSignInActivity) presenter;
            // get() runs on each click, so the fragment pushed is whatever passwordRecovery
            // supplies at that moment.
            ExpertPasswordRecoveryFragment fragment = activity.getPresenter().passwordRecovery
                    .get();
            activity.fragmentStack.pushFragment(fragment);
        }
    }
}
