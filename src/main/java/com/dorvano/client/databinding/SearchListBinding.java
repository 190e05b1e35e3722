package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list under a search bar with its search field.
 */
public abstract class SearchListBinding extends ViewDataBinding {

    public final RecyclerView listView;
    public final FrameLayout searchBar;
    public final EditText searchField;

    public SearchListBinding(DataBindingComponent _bindingComponent, View _root, RecyclerView listView,
            FrameLayout searchBar, EditText searchField) {
        super(_bindingComponent, _root, 0);
        this.listView = listView;
        this.searchBar = searchBar;
        this.searchField = searchField;
    }
}
