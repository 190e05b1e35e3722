/*
 * Abstract binding base holding an ActivityIndicatorView and a RecyclerView as public final
 * fields, set once by the constructor from views that a concrete subclass has already located.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class ActivityIndicatorListBinding extends androidx.databinding.ViewDataBinding {

	public final ActivityIndicatorView activityIndicator;
	public final RecyclerView list;

	public ActivityIndicatorListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ActivityIndicatorView activityIndicator, RecyclerView list) {
		super(bindingComponent, root, 0);
		this.activityIndicator = activityIndicator;
		this.list = list;
	}

}
