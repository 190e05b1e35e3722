package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorvano.client.R;

/**
 * Binding of expert_numpad_header: the code field under its title; the title shown while no
 * code is entered can differ from the one shown with a code.
 */
public final class ExpertNumpadHeaderLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_label, 1);
        sViewsWithIds.put(R.id.code_view, 2);
        sViewsWithIds.put(R.id.input_field, 3);
    }

    public final TextView titleLabel;
    public final LinearLayout codeView;
    public final EditText inputField;

    private String mTitle;
    private String mEmptyTitle;
    private String mCode;
    private long mDirtyFlags = -1L;

    public ExpertNumpadHeaderLayoutBinding(View root) {
        this(root, mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private ExpertNumpadHeaderLayoutBinding(View root, Object[] bindings) {
        super(null, root, 0);
        this.titleLabel = (TextView) bindings[1];
        this.codeView = (LinearLayout) bindings[2];
        this.inputField = (EditText) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setTitle(String title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public void setEmptyTitle(String emptyTitle) {
        this.mEmptyTitle = emptyTitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    public void setCode(String code) {
        this.mCode = code;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    public String getCode() {
        return mCode;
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
        boolean empty = mCode == null || mCode.isEmpty();
        TextViewBindingAdapter.setText(titleLabel, empty && mEmptyTitle != null ? mEmptyTitle : mTitle);
        TextViewBindingAdapter.setText(inputField, mCode);
    }
}
