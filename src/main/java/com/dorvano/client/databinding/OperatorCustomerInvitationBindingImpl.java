/*
 * Concrete binding for the invitation layout: it finds its views once by id, hands them to the
 * parent constructor, then does no binding work, since it holds no variables, observed fields or
 * expressions. Its only state is a dirty-flag word. invalidateAll sets it, executeBindings clears
 * it, and hasPendingBindings reports whether it is nonzero. Every access to the flag word
 * synchronizes on this binding.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public class OperatorCustomerInvitationBindingImpl extends OperatorCustomerInvitationBinding {

    /**
     * No included layouts are mapped, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array. Slot 0, the root
        // ScrollView, has no entry and is filled by mapBindings from the root itself.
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
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public OperatorCustomerInvitationBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns 18 slots, 0 through 17. The count must be
        // the largest slot in sViewsWithIds plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its field's type in the parent constructor's parameter order. A slot
     * number out of step with sViewsWithIds throws ClassCastException or, when the types happen to
     * match, puts a view in the wrong field.
     */
    private OperatorCustomerInvitationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.Spinner) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.Button) bindings[17]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Button) bindings[16]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.Spinner) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the plain tag left on the root by mapping. setRootTag then stores this binding on
        // the root, so a later lookup of the binding from that view finds it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The dirty-flag field starts as all ones, and this call replaces that with 0x1 and
        // schedules one pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. Any nonzero value keeps hasPendingBindings true until
                // executeBindings runs.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields no observable is registered, so no field change is reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a pass only resets the flags, after which
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
