/*
 * Holds a row's length and title labels, looked up once from the inflated view so binding code can
 * reuse them without searching the hierarchy again.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class LabelViewHolder
	extends RecyclerView.ViewHolder
{
	// Content views
	private final  TextView lengthLabel, titleLabel;

	public LabelViewHolder(View view) {
		super(view);
		this.lengthLabel = ((TextView) view.findViewById(R.id.length_label));
		this.titleLabel = ((TextView) view.findViewById(R.id.title_label));
	}

	public final TextView getLengthLabel() {
		return lengthLabel;
	}

	public final TextView getTitleLabel() {
		return titleLabel;
	}
}
