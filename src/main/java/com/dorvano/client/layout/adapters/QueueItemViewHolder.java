/*
 * Row holder for the queue selection list, showing a title label, a presence status icon and an
 * info button visible only while a subtitle exists. Row and button clicks reach
 * ActionClickListener, and focus changes reach FocusChangeHandler when focus navigation is on,
 * each holding this holder weakly. Every setter touches the views only when the value actually
 * changes. bindStyle applies theme colours and stores the focus outline that updateFocusDrawable
 * shows only while the row has focus.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ImageRowBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.data.PresenceStatus;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;
import dialogs.DialogButton;
import dialogs.Dialogs;
import voice.TextFormatter;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Consumer;

public final class QueueItemViewHolder extends StatefulViewHolder
{
	private final ImageRowBinding binding;

	private Consumer<QueueItemViewHolder> clickListener;
	private Drawable focusDrawable;
	private PresenceStatus status;
	private String subtitle;
	private String title;
	private String tooltip;

	public QueueItemViewHolder(ImageRowBinding binding)
	{
		super(binding.getRoot());

		this.binding = binding;

		// Action 1 for the info button; the row itself uses action 0 below.
		binding.button.setOnClickListener(new ActionClickListener(new WeakReference<>(this), 1));

		View row = itemView;
		// One weak reference shared by the row's click and focus listeners.
		WeakReference<QueueItemViewHolder> holder = new WeakReference<>(this);
		row.setOnClickListener(new ActionClickListener(holder, 0));

		if (FeatureFlags.focusNavigationEnabled)
		{
			row.setOnFocusChangeListener(new FocusChangeHandler(holder));
		}

		// focusDrawable is still null here, so this only clears any foreground.
		updateFocusDrawable();

		// ---------------------------------------------------------------------

		int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;
		ViewUtils.setVisibility(binding.button, visibility);

		binding.label.setText(title);
		updateStatusIcon();

		// ---------------------------------------------------------------------

		Context context = itemView.getContext();
		ThemeManager theme = ThemeManager.getInstance();
		Drawable buttonDrawable = theme.getButtonBackground(context);
		Integer textColor = theme.getTitleTextColor(context);
		Integer separatorColor = LayoutResourcesFactory.getTextColor(context);
		// With focus navigation off no outline colour is fetched, so the focus drawable passed on
		// is null.
		Integer outlineColor = FeatureFlags.focusNavigationEnabled ? theme.getFocusColor(context) : null;
		ShapeDrawable d = outlineColor == null ? null : QueueSelectionAdapter.createBorderDrawable(context, outlineColor);

		bindStyle(separatorColor, textColor, buttonDrawable, d);
	}

	public static void notifyClicked(QueueItemViewHolder holder)
	{
		if (holder.clickListener != null)
		{
			holder.clickListener.accept(holder);
		}
	}

	public static void showInfoDialog(QueueItemViewHolder holder)
	{
		// Shows the holder's title and subtitle with a single OK button that has no action.
		Dialogs.showDialog(holder.title, holder.subtitle, null, new DialogButton(holder.itemView.getContext().getString(R.string.general_ok), null), null, 0);
	}

	/**
	 * Raw Consumer; notifyClicked passes the holder itself, so it must accept a
	 * QueueItemViewHolder.
	 */
	public static void setClickListener(QueueItemViewHolder holder, Consumer clickListener)
	{
		holder.clickListener = clickListener;
	}

	public final void setSubtitle(String subtitle)
	{
		if (!Objects.equals(this.subtitle, subtitle))
		{
			this.subtitle = subtitle;
			// A null or empty subtitle hides the button, anything else shows it.
			int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;
			ViewUtils.setVisibility(binding.button, visibility);
		}
	}

	public final void setTitle(String title)
	{
		if (!Objects.equals(this.title, title))
		{
			this.title = title;
			binding.label.setText(title);
		}
	}

	public final void setStatus(PresenceStatus status)
	{
		if (this.status != status)
		{
			this.status = status;
			updateStatusIcon();
		}
	}

	public final void setTooltip(String tooltip)
	{
		if (!Objects.equals(this.tooltip, tooltip))
		{
			this.tooltip = tooltip;

			// With tooltips off the value is still stored, so a later call with the same text
			// changes nothing on screen.
			if (FeatureFlags.tooltipsEnabled)
			{
				if (TextUtils.isEmpty(tooltip))
				{
					// The content description is set only in the non-empty branch below.
					ViewUtils.setTooltipText(itemView, null);
				}
				else
				{
					ViewUtils.setTooltipText(itemView, this.tooltip);
					TextFormatter.setContentDescription(itemView, this.tooltip, null);
				}
			}
		}
	}

	public final void updateFocusDrawable()
	{
		if (FeatureFlags.focusNavigationEnabled)
		{
			View row = itemView;
			// The outline is shown only while the row holds focus; without focus the foreground is
			// cleared.
			ViewUtils.setForeground(row, row.hasFocus() ? focusDrawable : null);
		}
	}

	public final void updateStatusIcon()
	{
		ImageView iconView = binding.icon;
		Context context = itemView.getContext();
		// A null status is shown with the offline icon.
		PresenceStatus status = this.status == null ? PresenceStatus.OFFLINE : this.status;
		int res;

		switch (status)
		{
			case BUSY: res = R.drawable.assistance_queue_selection_status_busy; break;
			case ONLINE: res = R.drawable.assistance_queue_selection_status_online; break;
			case OFFLINE:
			default: res = R.drawable.assistance_queue_selection_status_offline;
		}

		Drawable d = ResourceUtils.getDrawable(context, res, false);
		ViewUtils.setDrawable(iconView, d);
	}

	@Override
	public final void onStateChanged(Insets padding)
	{
		View root = binding.getRoot();
		// Only left and right come from the insets; top and bottom keep the row's current padding.
		root.setPadding(padding.left, root.getPaddingTop(), padding.right, root.getPaddingBottom());
	}

	public final void bindStyle(Integer separatorColor, Integer textColor, Drawable buttonDrawable, ShapeDrawable focusDrawable)
	{
		// Only a different drawable triggers a refresh of the foreground; the button, label and
		// separator styles below are applied on every call.
		if (!Objects.equals(this.focusDrawable, focusDrawable))
		{
			this.focusDrawable = focusDrawable;
			updateFocusDrawable();
		}

		ViewUtils.setDrawable(binding.button, buttonDrawable);
		ViewUtils.setTextColor(binding.label, textColor);
		ViewUtils.setColor(binding.separator, separatorColor);
	}
}
