package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.LabelsBinding;
import com.dorvano.client.layout.fragments.customer.CustomerObserver;
import com.dorvano.client.layout.fragments.customer.ObserverDispatchTask;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Strings;

import java.util.Objects;

import utils.BackgroundExecutor;
import utils.ResourceUtils;
import utils.ViewUtils;

/**
 * A holder for customer identity rows that reveals an action button through
 * a custom swipe gesture.
 * The resetIfOpen() method allows reusing visible ViewHolders that may still be open.
 */
public final class CustomerIdentityHolder extends RecyclerView.ViewHolder {

	/**
	 * Row actions go to the adapter's host, and the adapter closes the other open rows.
	 */
	private final CustomerIdentityAdapter adapter;
	private final LabelsBinding binding;
	// Swiping
	private boolean closed = true, swiping;
	/**
	 * Translation of the labels container when the drag began. moveSwipe offsets from it, so
	 * dragging a row that is already open continues from the open position.
	 */
	private float startTranslationX;
	// Identity
	private Customer identity;
	private Insets contentInsets = Insets.NONE;
	private Integer tintColor;

	public CustomerIdentityHolder(CustomerIdentityAdapter adapter, LabelsBinding binding) {
		super(binding.getRoot());
		this.adapter = adapter;
		this.binding = binding;
		binding.firstText.setOnClickListener(new RowClickListener(this, 0));
		binding.labelsContainer.setOnClickListener(new RowClickListener(this, 1));
	}

	//#region Callbacks

	public static void onSwipeToggleClick(CustomerIdentityHolder holder) {
		// A tap on a closed row closes every visible row (null keeps none open) and queues action
		// 1 for the observer. A tap on an open row only closes it.
		if (holder.closed) {
			CustomerIdentityAdapter adapter = holder.adapter;
			adapter.closeOthers(null);
			RowMarker host = adapter.getHost();
			if (host != null) {
				Customer identity = holder.identity;
				if (identity != null) {
					// setHost accepts only a CustomerObserver, so this cast matches what was
					// stored.
					CustomerObserver observer = (CustomerObserver) host;
					BackgroundExecutor.enqueue(new ObserverDispatchTask(observer, identity, 1));
				}
			}
		} else {
			holder.close();
		}
	}

	/**
	 * Queues action 0. Nothing happens when the host is gone or no identity is bound.
	 */
	public static void onSelectClick(CustomerIdentityHolder holder) {
		RowMarker host = holder.adapter.getHost();
		if (host != null) {
			Customer identity = holder.identity;
			if (identity != null) {
				CustomerObserver observer = (CustomerObserver) host;
				BackgroundExecutor.enqueue(new ObserverDispatchTask(observer, identity, 0));
			}
		}
	}

	//#endregion

	public final void close() {
		closed = true;
		swiping = false;
		// Close UI (spring back animation)
		ViewPropertyAnimator animator = binding.labelsContainer.animate();
		// Cancel first so a running open animation cannot finish after the spring-back and leave
		// the row shifted.
		animator.cancel();
		animator.translationX(0);
		animator.start();
	}

	/**
	 * Close the row if it is open.
	 */
	public final void resetIfOpen() {
		if (!closed) {
			close();
		}
	}

	//#region Binding

	/**
	 * Bind a customer identity to be displayed.
	 * Ignored if already bound.
	 */
	public final void bind(Customer identity) {
		// An equal identity skips the text update, so rebinding the same customer leaves the views
		// untouched.
		if (!Objects.equals(this.identity, identity)) {
			this.identity = identity;
			LabelsBinding binding = this.binding;
			// Update content
			if (identity == null) {
				binding.secondText.setText(null);
				binding.thirdText.setText(null);
			} else {
				binding.secondText.setText(identity.userName);
				binding.thirdText.setText(Strings.e(identity.firstName, identity.lastName));
			}
		}
	}

	/**
	 * Apply new content insets to the row paddings.
	 * Ignored if unchanged.
	 */
	public final void applyInsets(Insets contentInsets) {
		// insets must not be null, because the padding math below reads its fields.
		if (!this.contentInsets.equals(contentInsets)) {
			this.contentInsets = contentInsets;
			LabelsBinding binding = this.binding;
			RecyclerView.ViewHolder holder = this;
			Float f = ResourceUtils.getOptionalDimension(holder.itemView.getContext(), R.dimen.customer_identity_selection_row_padding);
			// A missing dimension resource means no extra padding. The value is rounded, e.g. 12.6
			// becomes 13.
			int padding = f == null ? 0 : Math.round(f);
			View labelsContainer = binding.labelsContainer;
			// Horizontal paddings follow the current insets, so they can grow or shrink.
			// Example: current left 40, inset 0 and padding 12 give 12.
			labelsContainer.setPadding(contentInsets.left + padding, padding, contentInsets.right + padding, padding);
			TextView infoButton = binding.firstText;
			infoButton.setPadding(padding, padding, contentInsets.right + padding, padding);
		}
	}

	/**
	 * Apply a tint color to all relevant content views.
	 * Ignored if already bound.
	 */
	public final void applyTint(Integer tintColor) {
		if (!Objects.equals(this.tintColor, tintColor)) {
			this.tintColor = tintColor;
			// Update content views' tint
			LabelsBinding binding = this.binding;
			ViewUtils.applyTint(binding.secondText, tintColor);
			ViewUtils.applyTint(binding.thirdText, tintColor);
		}
	}

	//#endregion

	//#region Swiping

	public final void beginSwipe() {
		// Close the other rows
		adapter.closeOthers(this);
		// Get ready to drag the row
		View view = binding.labelsContainer;
		// Stop any spring animation so the drag starts from where the row actually is.
		view.animate().cancel();
		swiping = true;
		startTranslationX = view.getTranslationX();
	}

	public final void moveSwipe(float dX) {
		if (swiping) {
			// Drag the row following the user's finger, between the button width and the rest position
			float x = Math.max(-binding.firstText.getWidth(), startTranslationX + dX);
			binding.labelsContainer.setTranslationX(Math.min(0, x));
		}
	}

	/**
	 * @param finishState 4 opens the row, 8 closes it; any other value decides by the current translation
	 */
	public final void endSwipe(int finishState) {
		if (swiping) {
			swiping = false;
			// Decide whether to open or close
			if (finishState == 4 || (finishState != 8 && binding.labelsContainer.getTranslationX() <= (-binding.firstText.getWidth() / 2.0f))) {
				// Open UI
				closed = false;
				swiping = false;
				// Other rows are closed again as this one opens, so at most one visible row stays
				// open.
				adapter.closeOthers(this);
				ViewPropertyAnimator animator = binding.labelsContainer.animate();
				animator.cancel();
				animator.translationX(-(float) binding.firstText.getWidth());
				animator.start();
			} else {
				close();
			}
		}
	}

	//#endregion

	/**
	 * Get the most recent bound identity.
	 */
	public final Customer getIdentity() {
		return identity;
	}
}
