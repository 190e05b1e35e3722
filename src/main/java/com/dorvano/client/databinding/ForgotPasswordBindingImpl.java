/*
 * Builds the email form binding from an inflated view. An id table gives each named view a slot,
 * the root frame takes slot 0, and the constructor passes the other slots to the parent in its
 * root-first order. With no variables or observed fields, a bind pass only clears the dirty flag,
 * and hasPendingBindings reports whether that flag is set.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public final class ForgotPasswordBindingImpl extends ForgotPasswordBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts; ten slots cover the root frame plus the nine ids below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.background_logo, 2);
        sViewsWithIds.put(R.id.title_label, 3);
        sViewsWithIds.put(R.id.text_label, 4);
        sViewsWithIds.put(R.id.fields, 5);
        sViewsWithIds.put(R.id.email_label, 6);
        sViewsWithIds.put(R.id.email_field, 7);
        sViewsWithIds.put(R.id.space, 8);
        sViewsWithIds.put(R.id.send_button, 9);
    }
    @NonNull
    private final FrameLayout mRootFrame;
    /**
     * Every bit is set until invalidateAll in the constructor replaces it with 0x1.
     */
    private long mDirtyFlags = -1L;

    public ForgotPasswordBindingImpl(@NonNull View root) {
        this(null, root, ViewDataBinding.mapBindings(null, root, 10, sIncludes, sViewsWithIds));
    }
    private ForgotPasswordBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(root
            , (Button) bindings[9]
            , (EditText) bindings[7]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[5]
            , (Space) bindings[8]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[1]
            , bindingComponent
            );
        // Slot 0 must be a FrameLayout, or this cast throws ClassCastException.
        this.mRootFrame = (FrameLayout) bindings[0];
        this.mRootFrame.setTag(null);

        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this class sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change can request a rebind.
        return false;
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
    public final void executeBindings() {
        synchronized(this) {
            // Nothing is bound here, so clearing the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }
}
