/*
 * Builds the login choice binding from an inflated view. An id table gives the eight named views
 * slots 1 to 8, the root frame takes slot 0, and the constructor passes the rest to the parent.
 * Nothing is bound to variables, so a pass only clears the dirty flag, which starts with every bit
 * set and is 0x1 after invalidateAll.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class LoginOptionsBindingImpl extends LoginOptionsBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so nine slots cover everything.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.background_logo, 2);
        sViewsWithIds.put(R.id.title_label, 3);
        sViewsWithIds.put(R.id.text_label, 4);
        sViewsWithIds.put(R.id.space, 5);
        sViewsWithIds.put(R.id.buttons_container, 6);
        sViewsWithIds.put(R.id.google_button, 7);
        sViewsWithIds.put(R.id.email_button, 8);
    }
    @NonNull
    private final FrameLayout mRootFrame;
    private long mDirtyFlags = -1L;

    public LoginOptionsBindingImpl(@NonNull View root) {
        this(null, root, ViewDataBinding.mapBindings(root, 9, sIncludes, sViewsWithIds));
    }
    private LoginOptionsBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Slot 8 goes to emailButton and slot 7 to googleButton, the reverse of their id order, so
        // these parameter positions must not be swapped.
        super(bindingComponent, root
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[6]
            , (ConstraintLayout) bindings[1]
            , (Button) bindings[8]
            , (Button) bindings[7]
            , (Space) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        // Slot 0 must be a FrameLayout, or the cast throws ClassCastException; its tag is cleared
        // once mapping is done.
        this.mRootFrame = (FrameLayout) bindings[0];
        this.mRootFrame.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Pending only while the flag is nonzero, that is, between invalidateAll and the next
        // pass.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
