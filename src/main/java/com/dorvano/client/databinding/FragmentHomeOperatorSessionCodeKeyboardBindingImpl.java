/*
 * Binds a keypad layout of thirteen views and forwards clicks on twelve of them to one listener: a
 * grid root, ten buttons tagged "numericKey", a clickable container, and an image tagged
 * "deleteKey". The constructor maps the views by slot, tags them, builds one click callback per
 * source id from 1 to 12, and marks everything dirty. The first executeBindings then attaches each
 * callback to the view in the matching slot. Every click lands in _internalCallbackOnClick, which
 * reads the listener current at that moment, so changing the listener later needs no new click
 * wiring. Dirty bit 0x1 tracks the listener and 0x2 a full rebind.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implements the generated callback Listener interface, so each click callback, built with this
 * binding as its target plus a source id, calls back into _internalCallbackOnClick.
 */
public class FragmentHomeOperatorSessionCodeKeyboardBindingImpl extends FragmentHomeOperatorSessionCodeKeyboardBinding implements com.dorvano.client.generated.callback.OnClickListener.Listener {

    /**
     * Both statics are null, so mapBindings gets no included layouts and no id-to-slot table for
     * this layout.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.gridlayout.widget.GridLayout mboundView0;
    /**
     * Slots 1 to 10 hold the ten buttons tagged "numericKey", and each slot number doubles as that
     * view's click source id.
     */
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView10;
    /**
     * The container in slot 11 is clickable itself, with source id 11, but keeps a null tag,
     * unlike the image in slot 12.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView11;
    @NonNull
    private final android.widget.ImageView mboundView12;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final android.widget.Button mboundView5;
    @NonNull
    private final android.widget.Button mboundView6;
    @NonNull
    private final android.widget.Button mboundView7;
    @NonNull
    private final android.widget.Button mboundView8;
    @NonNull
    private final android.widget.Button mboundView9;

    /**
     * mapBindings walks root and fills a 13-element array indexed 0 to 12, which the private
     * constructor casts view by view; the count must exceed the highest slot used, here 12.
     */
    public FragmentHomeOperatorSessionCodeKeyboardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentHomeOperatorSessionCodeKeyboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields is passed, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
        );
        // Each cast assumes the layout's slot order, so a view of another type at an index throws
        // ClassCastException here.
        this.mboundView0 = (androidx.gridlayout.widget.GridLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        // These tags replace whatever tag mapping left on each view, so a click handler that
        // receives the view can read the "numericKey" or "deleteKey" marker through getTag(); the
        // root and slot 11 are cleared to null instead.
        this.mboundView1.setTag("numericKey");
        this.mboundView10 = (android.widget.Button) bindings[10];
        this.mboundView10.setTag("numericKey");
        this.mboundView11 = (android.widget.RelativeLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.ImageView) bindings[12];
        this.mboundView12.setTag("deleteKey");
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag("numericKey");
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag("numericKey");
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag("numericKey");
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag("numericKey");
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag("numericKey");
        this.mboundView7 = (android.widget.Button) bindings[7];
        this.mboundView7.setTag("numericKey");
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag("numericKey");
        this.mboundView9 = (android.widget.Button) bindings[9];
        this.mboundView9.setTag("numericKey");
        // Records this binding on the root view.
        setRootTag(root);
        // listeners
        mCallback14 = new com.dorvano.client.generated.callback.OnClickListener(this, 11);
        // Each callback pairs this binding with a source id equal to the slot of the view it is
        // later attached to: id 1 goes to the button in slot 1 and id 12 to the image in slot 12,
        // and the field names run from mCallback4 for id 1 to mCallback15 for id 12.
        mCallback15 = new com.dorvano.client.generated.callback.OnClickListener(this, 12);
        mCallback12 = new com.dorvano.client.generated.callback.OnClickListener(this, 9);
        mCallback13 = new com.dorvano.client.generated.callback.OnClickListener(this, 10);
        mCallback10 = new com.dorvano.client.generated.callback.OnClickListener(this, 7);
        mCallback11 = new com.dorvano.client.generated.callback.OnClickListener(this, 8);
        mCallback9 = new com.dorvano.client.generated.callback.OnClickListener(this, 6);
        mCallback7 = new com.dorvano.client.generated.callback.OnClickListener(this, 4);
        mCallback8 = new com.dorvano.client.generated.callback.OnClickListener(this, 5);
        mCallback5 = new com.dorvano.client.generated.callback.OnClickListener(this, 2);
        mCallback6 = new com.dorvano.client.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.dorvano.client.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones field initializer with just the full-rebind bit 0x2 and schedules
        // the first executeBindings, which attaches the click callbacks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR drops any pending listener bit, since the full
                // pass covers it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit remains set, including right after construction until the
            // scheduled pass clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the listener; any other id, 1 included, returns false so the caller
        // knows this layout does not declare it.
        if (2 == variableId) {
            setListener((com.dorvano.client.layout.OnActyNumericKeypadListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable com.dorvano.client.layout.OnActyNumericKeypadListener Listener) {
        this.mListener = Listener;
        // Only bit 0x1 is set, so the next executeBindings skips the 0x2 block; the callbacks
        // already attached still pick up the new listener because they read mListener at click
        // time.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property id 2 are notified before the rebind is requested.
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
            // Flags are copied and reset under the lock, so a setter racing with this pass sets
            // bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dorvano.client.layout.OnActyNumericKeypadListener Listener = mListener;
        // Click listeners are attached only on a full rebind (bit 0x2); a listener-only change
        // (0x1) leaves them untouched.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback4);
            this.mboundView10.setOnClickListener(mCallback13);
            this.mboundView11.setOnClickListener(mCallback14);
            this.mboundView12.setOnClickListener(mCallback15);
            this.mboundView2.setOnClickListener(mCallback5);
            this.mboundView3.setOnClickListener(mCallback6);
            this.mboundView4.setOnClickListener(mCallback7);
            this.mboundView5.setOnClickListener(mCallback8);
            this.mboundView6.setOnClickListener(mCallback9);
            this.mboundView7.setOnClickListener(mCallback10);
            this.mboundView8.setOnClickListener(mCallback11);
            this.mboundView9.setOnClickListener(mCallback12);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Listener
        com.dorvano.client.layout.OnActyNumericKeypadListener Listener = mListener;
        // Listener != null
        boolean Listenerandroid_databinding_dynamicUtil_getBooleanFromString = false;



        // Source ids 1 to 12 behave alike: if the listener captured above is non-null, it gets
        // onClickKeyboard with the clicked view, and any other id does nothing. Reading mListener
        // into a local once means a concurrent setListener(null) between the check and the call
        // cannot cause a null dereference.
        switch(sourceId) {
            case 1: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 2: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 3: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 4: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 5: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 6: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 7: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 8: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 9: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 10: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            case 11: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
            // Id 12 is the image tagged "deleteKey"; it reaches the same onClickKeyboard as the
            // digit buttons, so only the passed view and its tag set it apart.
            case 12: {
                Listenerandroid_databinding_dynamicUtil_getBooleanFromString = (Listener) != (null);
                if (Listenerandroid_databinding_dynamicUtil_getBooleanFromString) {




                    Listener.onClickKeyboard(callbackArg_0);
                }
                break;
            }
        }
    }
    // listeners
    @NonNull
    private final View.OnClickListener mCallback14;
    @NonNull
    private final View.OnClickListener mCallback15;
    @NonNull
    private final View.OnClickListener mCallback12;
    @NonNull
    private final View.OnClickListener mCallback13;
    @NonNull
    private final View.OnClickListener mCallback10;
    @NonNull
    private final View.OnClickListener mCallback11;
    @NonNull
    private final View.OnClickListener mCallback9;
    @NonNull
    private final View.OnClickListener mCallback7;
    @NonNull
    private final View.OnClickListener mCallback8;
    @NonNull
    private final View.OnClickListener mCallback5;
    @NonNull
    private final View.OnClickListener mCallback6;
    @NonNull
    private final View.OnClickListener mCallback4;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
