/*
 * Concrete binding for the login layout that maps seven views and wires only the recover-password
 * button. The constructor locates the views, clears the tags on the root and the button, builds
 * one click callback and requests a full rebind. executeBindings then attaches that callback,
 * which on click calls onRecoverPassword on whatever listener is set at that moment. Dirty bit 0x1
 * tracks the listener and 0x2 a full rebind.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.OnActyLoginFragmentsListener;

public class FragmentLoginOperatorBindingImpl extends FragmentLoginOperatorBinding implements com.dorvano.client.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to binding slots 2 to 6; slots 0 (the root) and 1 (the recover button)
        // have no entry here, and mapBindings is asked for 7 slots so that index 6 fits.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.R.id.pageTitle, 2);
        sViewsWithIds.put(com.dorvano.client.R.id.email_field, 3);
        sViewsWithIds.put(com.dorvano.client.R.id.password_field, 4);
        sViewsWithIds.put(com.dorvano.client.R.id.sign_in_button, 5);
        sViewsWithIds.put(com.dorvano.client.R.id.activity_indicator_view, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentLoginOperatorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentLoginOperatorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from the base constructor's parameter order: the indicator comes from
        // slot 6, the recover button from 1, the email field from 3, the title from 2, the
        // password field from 4 and sign-in from 5.
        super(bindingComponent, root, 0
            , (com.dorvano.client.layout.ActivityIndicatorView) bindings[6]
            , (android.widget.Button) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        // Only the root and the recover button have their tags cleared; the id-mapped views are
        // left as mapBindings found them.
        this.btnRecoverPsw.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.dorvano.client.generated.callback.OnClickListener(this, 1);
        // Sets only bit 0x2, so the first pass attaches the click callback.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only variable id 2, the listener, is accepted; id 1 returns false here.
        if (2 == variableId) {
            setListener((OnActyLoginFragmentsListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable OnActyLoginFragmentsListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x1 alone does not reattach the click callback, but the callback reads mListener
            // when clicked, so the new listener is used anyway.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnActyLoginFragmentsListener Listener = mListener;
        // The recover button's click listener is attached only on a full rebind (0x2).
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnRecoverPsw.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Listener
        OnActyLoginFragmentsListener Listener = mListener;
        // Listener != null
        boolean Listenerandroid_databinding_dynamicUtil_getBooleanFromString = false;


        // This single callback ignores the source id and the clicked view: with no listener set
        // the click is dropped, and otherwise onRecoverPassword runs with no arguments. Because
        // the listener is read into a local once, a concurrent setListener(null) cannot slip in
        // between the check and the call.
        Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
        if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {



            Listener.onRecoverPassword();
        }
    }
    // listeners
    @NonNull
    private final View.OnClickListener mCallback1;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
