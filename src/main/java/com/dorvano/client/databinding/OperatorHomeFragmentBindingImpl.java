/*
 * Concrete binding for the operator home layout that routes taps on three views to the listener
 * held by the parent class. Each of those views gets its own callback object carrying a source id
 * from 1 to 3. When a tap arrives, _internalCallbackOnClick reads mListener and picks the listener
 * method by that id. executeBindings attaches the click listeners only when the invalidate-all
 * flag 0x2 is set, which the constructor does. setListener sets only flag 0x1, so a listener
 * change alone re-attaches nothing. mDirtyFlags is always read and written while synchronized on
 * this binding.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.generated.callback.OnClickListener;
import com.dorvano.client.layout.fragments.operator.OperatorHomeFragmentBindingListener;

public class OperatorHomeFragmentBindingImpl extends OperatorHomeFragmentBinding implements com.dorvano.client.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 0 to 3 have no entry. They hold the root and the three clickable views, which
        // mapBindings finds by tag rather than by id; the constructor clears those tags
        // afterwards.
        sViewsWithIds.put(R.id.new_assistance_container, 4);
        sViewsWithIds.put(R.id.new_assistance_start_label, 5);
        sViewsWithIds.put(R.id.new_assistance_insert_label, 6);
        sViewsWithIds.put(R.id.top_line, 7);
        sViewsWithIds.put(R.id.top_customer_container, 8);
        sViewsWithIds.put(R.id.top_customer_code_share, 9);
        sViewsWithIds.put(R.id.middle_line, 10);
        sViewsWithIds.put(R.id.guideline, 11);
        sViewsWithIds.put(R.id.list_view, 12);
        sViewsWithIds.put(R.id.bottom_customer_container, 13);
        sViewsWithIds.put(R.id.bottom_customer_code_share, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.view.View.OnClickListener mCallback16;
    @NonNull
    private final android.view.View.OnClickListener mCallback17;
    @NonNull
    private final android.view.View.OnClickListener mCallback18;

    public OperatorHomeFragmentBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots, 0 through 14, since the highest slot in sViewsWithIds is 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private OperatorHomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the image view, and slots 2 and 3 are the top and bottom code labels. These
        // are the views that receive click callbacks below.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.view.View) bindings[10]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.view.View) bindings[7]
            );
        // These setTag calls go through the fields, so they must come after the parent constructor
        // has assigned them.
        this.bottomCustomerCodeLabel.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.newAssistanceImageview.setTag(null);
        this.topCustomerCodeLabel.setTag(null);
        // Stores this binding on the root view so a later lookup from that view returns it.
        setRootTag(root);
        // listeners
        mCallback16 = new com.dorvano.client.generated.callback.OnClickListener(this, 1);
        // Each callback holds this binding and a source id: 1 for the image view, 2 for the top
        // code label, 3 for the bottom one, matching where executeBindings attaches them.
        mCallback17 = new com.dorvano.client.generated.callback.OnClickListener(this, 2);
        mCallback18 = new com.dorvano.client.generated.callback.OnClickListener(this, 3);
        // Sets flag 0x2 so the first pass attaches the three click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped: for example 0x1 becomes
                // 0x2. Nothing is lost, because executeBindings acts only on 0x2.
                mDirtyFlags = 0x2L;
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
        // 2 is the id of the "listener" variable
        if (2 == variableId) {
            // A non-null value of another type makes this cast throw ClassCastException.
            setListener((com.dorvano.client.layout.fragments.operator.OperatorHomeFragmentBindingListener) variable);
        }
        else {
            // Any other id leaves the binding unchanged and is reported as not set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable com.dorvano.client.layout.fragments.operator.OperatorHomeFragmentBindingListener Listener) {
        // The field is written before the flag and the notification, so observers and the next
        // pass see the new listener.
        this.mListener = Listener;
        synchronized(this) {
            // ORs in 0x1 and keeps a pending 0x2. For example, setListener before the first pass
            // turns 0x2 into 0x3, and that pass still attaches the callbacks.
            mDirtyFlags |= 0x1L;
        }
        // Reports a change of the listener property to registered property-change callbacks.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change is reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means flags set while this pass runs survive for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the invalidate-all flag attaches listeners. Flags of 0x1 from setListener alone
        // skip this block, which is enough because the callbacks read mListener on each tap.
        if ((dirtyFlags & 0x2L) != 0) {
            this.bottomCustomerCodeLabel.setOnClickListener(mCallback18);
            this.newAssistanceImageview.setOnClickListener(mCallback16);
            this.topCustomerCodeLabel.setOnClickListener(mCallback17);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.dorvano.client.layout.fragments.operator.OperatorHomeFragmentBindingListener listener = mListener;
        // Reading mListener once into a local means the null check and the call use the same
        // listener even if setListener runs meanwhile. Any source id other than 1, 2 or 3 does
        // nothing.
        switch(sourceId) {
            case 1: {
                // A null listener makes the tap do nothing.
                if (listener != null) {
                    listener.onPresentSessionCodeScreenButtonClicked(callbackArg_0);
                }
                break;
            }
            // The top and bottom code labels share one action, so ids 2 and 3 both reach the copy
            // method.
            case 2:
            case 3: {
                if (listener != null) {
                    listener.onCopyCustomerSessionCodeButtonClicked(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): listener
        flag 1 (0x2L): null
    flag mapping end*/
}
