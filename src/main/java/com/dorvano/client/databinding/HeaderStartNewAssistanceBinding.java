package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorvano.client.R;

/**
 * Binding of header_start_new_assistance: the session code field under its title and description.
 */
public final class HeaderStartNewAssistanceBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_session_code_type, 1);
        sViewsWithIds.put(R.id.edit_text_home_operator_sessioncode, 2);
        sViewsWithIds.put(R.id.text_description, 3);
    }

    public final TextView textSessionCodeType;
    public final EditText editTextHomeOperatorSessioncode;
    public final TextView textDescription;

    private String mStringTypeSessionCode;
    private String mValueViewSessionCode;
    private String mStringTypeDescription;
    private long mDirtyFlags = -1L;

    public HeaderStartNewAssistanceBinding(View root) {
        this(root, mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private HeaderStartNewAssistanceBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.textSessionCodeType = (TextView) bindings[1];
        this.editTextHomeOperatorSessioncode = (EditText) bindings[2];
        this.textDescription = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setStringTypeSessionCode(String value) {
        this.mStringTypeSessionCode = value;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public void setValueViewSessionCode(String value) {
        this.mValueViewSessionCode = value;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    public void setStringTypeDescription(String value) {
        this.mStringTypeDescription = value;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        TextViewBindingAdapter.setText(textSessionCodeType, mStringTypeSessionCode);
        TextViewBindingAdapter.setText(editTextHomeOperatorSessioncode, mValueViewSessionCode);
        TextViewBindingAdapter.setText(textDescription, mStringTypeDescription);
    }
}
