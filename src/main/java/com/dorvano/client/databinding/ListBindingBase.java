/*
 * Declares a list layout binding with an included header binding, a recycler view, and protected
 * text and view-model fields for a subclass to bind.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ExpertViewModel;

public abstract class ListBindingBase extends ViewDataBinding {

    /**
     * A nested binding for an included header layout, not a plain view.
     */
    public final ExpertNumpadHeaderLayoutBinding listHeader;
    public final RecyclerView recyclerView;
    protected String mFirstText;
    protected String mSecondText;
    protected String mThirdText;
    protected ExpertViewModel mFragment;
    public ListBindingBase(DataBindingComponent bindingComponent, View root, ExpertNumpadHeaderLayoutBinding listHeader
        , RecyclerView recyclerView) {
        // 1 tells ViewDataBinding to reserve one observed-field slot, unlike the bindings here
        // that pass 0.
        super(bindingComponent, root, 1);
        this.listHeader = listHeader;
        this.recyclerView = recyclerView;
    }
}
