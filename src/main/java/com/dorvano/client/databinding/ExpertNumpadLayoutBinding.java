package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.generated.callback.ClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.ExpertViewModel;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;

/**
 * Binding of expert_numpad: ten digit keys and a delete key, each handing its click to the view
 * model's onKeyPressed.
 */
public final class ExpertNumpadLayoutBinding extends ViewDataBinding implements ClickCallback {

    private static final int[] KEY_IDS = {
            R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_delete};
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        for (int i = 0; i < KEY_IDS.length; i++) {
            sViewsWithIds.put(KEY_IDS[i], i + 1);
        }
    }

    public final View[] keys = new View[KEY_IDS.length];
    private final View.OnClickListener mCallback;
    private ExpertViewModel mViewModel;
    private long mDirtyFlags = -1L;

    public ExpertNumpadLayoutBinding(View root) {
        this(root, mapBindings(root, KEY_IDS.length + 1, sIncludes, sViewsWithIds));
    }
    private ExpertNumpadLayoutBinding(View root, Object[] bindings) {
        super(null, root, 0);
        for (int i = 0; i < KEY_IDS.length; i++) {
            keys[i] = (View) bindings[i + 1];
        }
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        mCallback = new ViewClickListener(this, 1);
        invalidateAll();
    }

    public void setViewModel(ExpertViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void onClick(View view, int index) {
        ExpertViewModel viewModel = mViewModel;
        // Clicks with no model are ignored.
        if (viewModel != null) {
            ((ExpertHomeFragment) viewModel).onKeyPressed(view);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((flags & 0x2L) != 0) {
            for (View key : keys) {
                key.setOnClickListener(mCallback);
            }
        }
    }
}
