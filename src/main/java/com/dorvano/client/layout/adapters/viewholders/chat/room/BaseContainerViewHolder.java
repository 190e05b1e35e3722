package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.Insets;

/**
 * Base RecyclerView row holder. The row is inflated without attaching, because RecyclerView adds
 * item views itself.
 */
public abstract class BaseContainerViewHolder extends RecyclerView.ViewHolder {

	@NonNull protected final ViewDataBinding binding;
	/**
	 * A fresh holder starts at Insets.NONE, so a first setSpacing with an equal value never calls
	 * applySpacing.
	 */
	@NonNull private Insets lastSpacing = Insets.NONE;

	// region Template Methods

	public void applySpacing(@NonNull Insets spacing) {

	}

	// endregion

	// region Lifecycle

	public BaseContainerViewHolder(@NonNull ViewGroup parent, @LayoutRes int layout) {
		this(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, false));
	}

	private BaseContainerViewHolder(@NonNull ViewDataBinding binding) {
		super(binding.getRoot());
		this.binding = binding;
	}

	// endregion

	// region Getters / Setters

	public final void setSpacing(@NonNull Insets spacing) {
		// applySpacing runs only when the new spacing differs from the last one applied.
		if (!lastSpacing.equals(spacing))    {
			lastSpacing = spacing;
			applySpacing(spacing);
		}
	}

	// endregion
}
