/*
 * Abstract binding holder for a search screen. It holds the search bar and its text field, the
 * result RecyclerView, a label with its container, a background logo, the content layout and the
 * app's ActivityIndicatorView. SearchBinding fills these fields from the inflated layout; this
 * class stores the references and adds no behaviour.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseSearchBinding extends ViewDataBinding {

    public final ActivityIndicatorView activityIndicatorView;

    public final ImageView backgroundLogo;

    public final ConstraintLayout contentLayout;

    public final TextView labelView;

    public final FrameLayout labelContainer;

    public final RecyclerView listView;

    public final FrameLayout searchBarContainer;

    public final EditText searchField;

    /**
     * Stores the views unchanged; the 0 passed up means no observed local fields are registered
     * with ViewDataBinding.
     */
    public BaseSearchBinding(DataBindingComponent _bindingComponent, View _root,
                             ActivityIndicatorView activityIndicatorView, ImageView backgroundLogo,
                             ConstraintLayout contentLayout, TextView labelView,
                             FrameLayout labelContainer, RecyclerView listView,
                             FrameLayout searchBarContainer, EditText searchField) {
        super(_bindingComponent, _root, 0);
        this.activityIndicatorView = activityIndicatorView;
        this.backgroundLogo = backgroundLogo;
        this.contentLayout = contentLayout;
        this.labelView = labelView;
        this.labelContainer = labelContainer;
        this.listView = listView;
        this.searchBarContainer = searchBarContainer;
        this.searchField = searchField;
    }
}
