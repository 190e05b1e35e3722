/*
 * Concrete binding for the session-code layout. The static block records two includes under the
 * root LinearLayout at index 0, the header at index 2 and the keypad at index 3, and the start
 * button takes index 1. A change in either child sets bit 0x1 or 0x2, setting the listener sets
 * 0x8, and invalidateAll sets 0x10. executeBindings reads and clears these bits to wire the start
 * button and push the listener into the keypad binding. A click on the start button arrives in
 * _internalCallbackOnClick and goes to the current listener's onClickNumberComplete.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentHomeOperatorSessionCodeBindingImpl extends FragmentHomeOperatorSessionCodeBinding implements com.dorvano.client.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: the root (0), btnStart (1), the header (2) and the keypad (3).
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"header_start_new_assistance", "fragment_home_operator_session_code_keyboard"},
            new int[] {2, 3},
            new int[] {com.dorvano.client.R.layout.header_start_new_assistance, com.dorvano.client.R.layout.fragment_home_operator_session_code_keyboard});
        // No views are looked up by id alone; all four slots come from tags and includes.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback3;

    public FragmentHomeOperatorSessionCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentHomeOperatorSessionCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: the header (0) and the keypad (1), matching onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[1]
            , (com.dorvano.client.databinding.HeaderStartNewAssistanceBinding) bindings[2]
            , (com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeKeyboardBinding) bindings[3]
            );
        // Clears the button's tag once it has been mapped, as is done for the root below.
        this.btnStart.setTag(null);
        setContainedBinding(this.headerStartNewAssistance);
        setContainedBinding(this.homeOperatorSessionCodeKeyboard);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.dorvano.client.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x10. executeBindings treats this as a full bind: it sets
                // the click handler, and because 0x10 lies inside the 0x18 mask it also pushes the
                // listener.
                mDirtyFlags = 0x10L;
        }
        headerStartNewAssistance.invalidateAll();
        homeOperatorSessionCodeKeyboard.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerStartNewAssistance.hasPendingBindings()) {
            return true;
        }
        if (homeOperatorSessionCodeKeyboard.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 5 and 2 are accepted, and other ids return false. A value of the wrong type
        // throws ClassCastException on the cast.
        if (5 == variableId) {
            setValueSessionCode((String) variable);
        }
        else if (2 == variableId) {
            setListener((com.dorvano.client.layout.OnActyNumericKeypadListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setValueSessionCode(@Nullable String ValueSessionCode) {
        // Only stores the value; unlike setListener it marks nothing dirty, and executeBindings
        // never reads it.
        this.mValueSessionCode = ValueSessionCode;
    }
    public void setListener(@Nullable com.dorvano.client.layout.OnActyNumericKeypadListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x8 tells executeBindings to pass the new listener to the keypad.
            mDirtyFlags |= 0x8L;
        }
        // Notifies observers under property id 2, the same id setVariable uses for the listener.
        notifyPropertyChanged(2);
        // Schedules executeBindings; the keypad receives the listener only then, not immediately.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerStartNewAssistance.setLifecycleOwner(lifecycleOwner);
        homeOperatorSessionCodeKeyboard.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 and 1 select the child binding; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderStartNewAssistance((com.dorvano.client.databinding.HeaderStartNewAssistanceBinding) object, fieldId);
            case 1 :
                return onChangeHomeOperatorSessionCodeKeyboard((com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeKeyboardBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeaderStartNewAssistance(com.dorvano.client.databinding.HeaderStartNewAssistanceBinding HeaderStartNewAssistance, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeHomeOperatorSessionCodeKeyboard(com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeKeyboardBinding HomeOperatorSessionCodeKeyboard, int fieldId) {
        switch (fieldId) {
            // Sets 0x2 and returns true to request a rebind. executeBindings does not test 0x1 or
            // 0x2 itself, but it always runs both children.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so bits set while the bind runs are kept
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the check and the keypad call below see the same listener.
        com.dorvano.client.layout.OnActyNumericKeypadListener listener = mListener;
        // 0x18 combines the listener bit 0x8 and the full-bind bit 0x10. For example, after only
        // setListener the flags are 0x8, so the keypad gets the listener but the click handler is
        // not set again.
        long dirtyFlagsOrNot = dirtyFlags & 0x18L;

        if ((dirtyFlags & 0x10L) != 0) {
            // Set only on a full bind; the handler reads mListener at click time, so a new
            // listener needs no rebinding here.
            this.btnStart.setOnClickListener(mCallback3);
        }
        if (dirtyFlagsOrNot != 0) {
            this.homeOperatorSessionCodeKeyboard.setListener(listener);
        }
        // Both children are executed every time, whichever bits were set.
        executeBindingsOn(headerStartNewAssistance);
        executeBindingsOn(homeOperatorSessionCodeKeyboard);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The listener is read at click time, and a null listener means the click is ignored.
        com.dorvano.client.layout.OnActyNumericKeypadListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {


            listener.onClickNumberComplete(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
