/*
 * Section header row whose title, indicator visibility and tint are set by the adapter, and whose
 * horizontal padding follows the insets passed to onStateChanged.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.view.View;

import com.dorvano.client.R;
import com.dorvano.client.databinding.RowHeightBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;

import java.util.Objects;

import utils.ResourceUtils;
import utils.ViewUtils;

/**
 * Section header row.
 */
public final class SectionHeaderHolder
	extends StatefulViewHolder
{
	private final RowHeightBinding binding;
	private boolean hideIndicator;
	private String headerText;

	public SectionHeaderHolder(RowHeightBinding binding) {
		super(binding.getRoot());
		this.binding = binding;
		// Update content
		binding.titleLabel.setText(headerText);
		// headerText is null and hideIndicator false at this point, so a new header starts with no
		// title and with the indicator INVISIBLE, still taking its space in the layout, whereas
		// GONE removes that space.
		binding.rowHeightIncreaser.setVisibility(this.hideIndicator ? View.GONE : View.INVISIBLE);
		// Update tint
		setTint(LayoutResourcesFactory.getTextColor(itemView.getContext()));
	}

	//#region StatefulViewHolder

	@Override
	public final void onStateChanged(Insets insets) {
		View view = binding.getRoot();
		Float f = ResourceUtils.getOptionalDimension(itemView.getContext(), R.dimen.customer_assistance_queue_selection_row_section_header_horizontal_padding);
		int padding = f == null ? 0 : Math.round(f);
		// Top and bottom padding are kept; each side gets the inset plus the dimension, or the
		// inset alone when the dimension is absent.
		view.setPadding(insets.left + padding, view.getPaddingTop(), padding + insets.right, view.getPaddingBottom());
	}

	//#endregion

	//#region Binding

	public final void setTint(Integer tintColor) {
		ViewUtils.applyTint(binding.titleLabel, tintColor);
	}

	public final void setHideIndicator(boolean hideIndicator) {
		if (this.hideIndicator != hideIndicator) {
			this.hideIndicator = hideIndicator;
			this.binding.rowHeightIncreaser.setVisibility(hideIndicator ? View.GONE : View.INVISIBLE);
		}
	}

	public final void setHeaderText(String headerText) {
		if (!Objects.equals(this.headerText, headerText)) {
			this.headerText = headerText;
			this.binding.titleLabel.setText(headerText);
		}
	}

	//#endregion
}
