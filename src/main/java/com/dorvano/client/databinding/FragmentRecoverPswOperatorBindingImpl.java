/*
 * Concrete binding for the recovery layout, with two-way binding on the email field and one click
 * callback on the recover button. Typed text flows from emailField through the inverse listener
 * into setEmail, which sets bit 0x1 and schedules a pass that writes the text back with setText. A
 * click then sends the current email to the listener's onSendRecoverPassword. Bit 0x1 tracks the
 * email, 0x2 the listener and 0x4 a full rebind; the click listener and text watcher are attached
 * only in a full rebind.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.OnActyLoginFragmentsListener;

public class FragmentRecoverPswOperatorBindingImpl extends FragmentRecoverPswOperatorBinding implements com.dorvano.client.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only the title and the indicator are id-mapped, to slots 3 and 4; the root (0), email
        // field (1) and recover button (2) have no entry, and 5 slots are requested so that index
        // 4 fits.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.R.id.pageTitle, 3);
        sViewsWithIds.put(com.dorvano.client.R.id.activity_indicator_view, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentRecoverPswOperatorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentRecoverPswOperatorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dorvano.client.layout.ActivityIndicatorView) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // Tags are cleared on the three views that carry bindings: the button, the email field and
        // the root.
        this.btnRecoverPsw.setTag(null);
        this.emailField.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback19 = new com.dorvano.client.generated.callback.OnClickListener(this, 1);
        // Sets only 0x4, and because mask 0x5 includes 0x4, the first pass both attaches the
        // listeners and writes mEmail into the field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Id 1 is the email and id 2 the listener; any other id returns false.
        if (1 == variableId) {
            setEmail((String) variable);
        }
        else if (2 == variableId) {
            setListener((OnActyLoginFragmentsListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEmail(@Nullable String Email) {
        this.mEmail = Email;
        synchronized(this) {
            // Bit 0x1 reaches only the setText block (mask 0x5), not the listener-attaching block
            // (0x4).
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setListener(@Nullable OnActyLoginFragmentsListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Neither block in executeBindings tests bit 0x2, yet a new listener still takes
            // effect because the click callback reads mListener when clicked.
            mDirtyFlags |= 0x2L;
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
        String Email = mEmail;
        OnActyLoginFragmentsListener Listener = mListener;
        // Attaching happens on a full rebind only. The text watcher gets null before and on-change
        // handlers and the inverse listener as its change hook, so an edit ends in
        // emailFieldandroidTextAttrChanged.onChange.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnRecoverPsw.setOnClickListener(mCallback19);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailFieldandroidTextAttrChanged);
        }
        // Mask 0x5 matches an email change (0x1) or a full rebind (0x4): flags of 0x2 alone skip
        // both blocks, 0x1 runs only setText, and 0x4 runs both.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailField, Email);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Email
        String Email = mEmail;
        // Listener
        OnActyLoginFragmentsListener Listener = mListener;
        // Listener != null
        boolean Listenerandroid_databinding_dynamicUtil_getBooleanFromString = false;


        // The email and listener are read once at click time, so the email sent is whatever the
        // last setEmail stored, including text the user typed; with a null listener the click is
        // dropped.
        Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
        if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {





            Listener.onSendRecoverPassword(Email, true);
        }
    }
    // pushes text typed into emailField back into the email variable
        private androidx.databinding.InverseBindingListener emailFieldandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
            // Runs on text changes in emailField once the watcher is attached: it reads the
            // current text as a String and stores it through setEmail, which notifies property 1
            // and schedules a pass that hands the same string back to setText.
            @Override
            public void onChange() {
                // localize variables for thread safety
                // callbackArg_0
                java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailField);
                // Email
                java.lang.String Email = mEmail;

                // Qualified with the outer class because this code runs inside the anonymous
                // listener.
                FragmentRecoverPswOperatorBindingImpl.this.setEmail((java.lang.String) callbackArg_0);
            }
        };
    // listeners
    @NonNull
    private final View.OnClickListener mCallback19;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
