/*
 * Concrete binding for the recent-session-codes layout. The static block records one included
 * header at index 1 under the root at index 0, and maps the RecyclerView id to index 2, so
 * mapBindings returns a three-slot array that the private constructor unpacks. Only the header is
 * observed, as local field 0; a change in it sets bit 0x1, and executeBindings just clears the
 * flags and forwards to the header binding. The four variable setters store their value without
 * marking anything dirty or requesting a rebind.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentHomeOperatorRecentSessionCodesBindingImpl extends FragmentHomeOperatorRecentSessionCodesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: the root LinearLayout (0), the included header (1) and the RecyclerView
        // (2).
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"header_start_new_assistance"},
            new int[] {1},
            new int[] {com.dorvano.client.R.layout.header_start_new_assistance});
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView has an id but no binding expression, so it is found by id and stored in
        // slot 2.
        sViewsWithIds.put(com.dorvano.client.R.id.list_recent_session_codes, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentHomeOperatorRecentSessionCodesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 must match the highest slot index used in sIncludes and sViewsWithIds plus
        // one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentHomeOperatorRecentSessionCodesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields: only the header binding, which onFieldChange
        // handles as id 0.
        super(bindingComponent, root, 1
            , (com.dorvano.client.databinding.HeaderStartNewAssistanceBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Registers the header as a child binding of this one.
        setContainedBinding(this.headerStartNewAssistance);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag once it has been mapped to its slot.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces the first full bind once construction is complete.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so any earlier partial bits are replaced by
                // this single full-invalidate bit.
                mDirtyFlags = 0x20L;
        }
        // The header is invalidated too, so hasPendingBindings and the next rebind also cover its
        // state.
        headerStartNewAssistance.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included header counts as pending for this binding.
        if (headerStartNewAssistance.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 5, 6, 2 and 4 select the variable, and any other id returns false, meaning the
        // variable does not belong to this layout. A value of the wrong type throws
        // ClassCastException on the cast.
        if (5 == variableId) {
            setValueSessionCode((String) variable);
        }
        else if (6 == variableId) {
            setValueViewSessionCode((String) variable);
        }
        else if (2 == variableId) {
            setListener((com.dorvano.client.layout.OnActyNumericKeypadListener) variable);
        }
        else if (4 == variableId) {
            setStringTypeSessionCode((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setValueSessionCode(@Nullable String ValueSessionCode) {
        // Only stores the value: no dirty bit is set and no rebind is requested.
        this.mValueSessionCode = ValueSessionCode;
    }
    public void setValueViewSessionCode(@Nullable String ValueViewSessionCode) {
        this.mValueViewSessionCode = ValueViewSessionCode;
    }
    public void setListener(@Nullable com.dorvano.client.layout.OnActyNumericKeypadListener Listener) {
        this.mListener = Listener;
    }
    public void setStringTypeSessionCode(@Nullable String StringTypeSessionCode) {
        this.mStringTypeSessionCode = StringTypeSessionCode;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on, so the header follows the same lifecycle as this binding.
        headerStartNewAssistance.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the header binding; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderStartNewAssistance((com.dorvano.client.databinding.HeaderStartNewAssistanceBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeaderStartNewAssistance(com.dorvano.client.databinding.HeaderStartNewAssistanceBinding HeaderStartNewAssistance, int fieldId) {
        switch (fieldId) {
            // Field id 0 sets bit 0x1 and returns true, which makes the binding schedule a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared without being read, because executeBindings updates nothing
            // here beyond the header.
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings in the same pass as this one.
        executeBindingsOn(headerStartNewAssistance);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
