/*
 * Shows a vertical list of customer rows, highlights the row whose code equals the search text,
 * and lets only one row at a time stay swiped open. attach builds the adapter and wires it to a
 * RecyclerView with its layout manager, dividers and swipe helper. setIdentities diffs and swaps
 * the list, while refreshTints, setSearchText and setContentInsets restyle only the holders on
 * screen, found through getVisibleHolders. Holders call back into closeOthers and getHost, so the
 * host and tint state here are shared by every row.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.dorvano.client.R;
import com.dorvano.client.databinding.LabelsBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.fragments.customer.CustomerObserver;
import com.dorvano.data.Customer;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CustomerIdentityAdapter
		extends RecyclerView.Adapter
{

	// Host
	public final RecyclerView recyclerView;
	/**
	 * Created here but installed only by attach; getVisibleHolders reads visible positions from
	 * it, so it must be the list's layout manager for restyling to reach any row.
	 */
	private final LinearLayoutManager layoutManager;
	/** The callback object. */
	private WeakReference<RowMarker> hostRef;
	// Rows
	private String searchText = "";
	/**
	 * Both stay null until refreshTints runs; onBindViewHolder and rebindVisible pass whichever
	 * one applies to each holder.
	 */
	private Integer selectedTint, defaultTint;
	// Section
	private Insets contentInsets = Insets.NONE;
	// Content
	private final List<Customer> identities = new ArrayList<>();

	public CustomerIdentityAdapter(RecyclerView recyclerView) {
		// Vertical orientation
		this.layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
		this.recyclerView = recyclerView;
	}

	//#region Utilities

	public static CustomerIdentityAdapter attach(RecyclerView recyclerView) {
		CustomerIdentityAdapter adapter = new CustomerIdentityAdapter(recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(adapter.layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
		// Add swipe functionality
		new ItemTouchHelper(new SwipeTouchCallback()).attachToRecyclerView(recyclerView);

		return adapter;
	}

	//#endregion

	@Override
	public final int getItemCount() {
		return identities.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CustomerIdentityHolder h = (CustomerIdentityHolder) holder;
		Customer identity = identities.get(position);
		// A recycled holder may still be swiped open from its previous row, so it is closed before
		// the new identity is shown.
		h.resetIfOpen();
		h.bind(identity);
		h.applyInsets(contentInsets);
		Integer tintColor = identity != null && identity.code.equals(searchText) ? selectedTint : defaultTint; // Highlight item if search text is matched
		h.applyTint(tintColor);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		return new CustomerIdentityHolder(this, (LabelsBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.customer_identity_selection_row, parent, false));
	}

	/**
	 * Refresh the tint resources obtained from the current theme.
	 * All tint colors being used are changed as necessary.
	 */
	public final void refreshTints() {
		Context context = recyclerView.getContext();
		this.selectedTint = LayoutResourcesFactory.getTitleTextColor(context);
		this.defaultTint = LayoutResourcesFactory.getTextColor(context);
		// Rows already on screen would otherwise keep their old tint, because onBindViewHolder
		// only runs for rows that are rebound.
		rebindVisible();
	}

	/**
	 * Apply a search text to the adapter to highlight any matching item.
	 */
	public final void setSearchText(String searchText) {
		// Skips the restyle pass when the text is unchanged; matching against a row's code is
		// exact and case-sensitive, via String.equals.
		if (!this.searchText.equals(searchText)) {
			this.searchText = searchText;
			rebindVisible();
		}
	}

	public final void setHost(CustomerObserver host) {
		this.hostRef = Utilities.weakWrapObject(host);
	}

	/**
	 * Apply new content insets to the adapter.
	 */
	public final void setContentInsets(Insets insets) {
		if (!contentInsets.equals(insets)) {
			// Only insets are reapplied here; off-screen holders pick up the stored value when
			// they are next bound.
			contentInsets = insets;
			// Rebind visible views to apply new insets
			for (CustomerIdentityHolder h : getVisibleHolders()) {
				h.applyInsets(insets);
			}
		}
	}

	public final void setIdentities(List<Customer> identities) {
		// Copying first means later changes to the caller's list cannot reach the adapter's rows.
		identities = new ArrayList<>(identities);
		List<Customer> oldIdentities = this.identities;
		// The diff must run before the contents are replaced, because oldIdentities is the same
		// list object as this.identities.
		androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new CompanyDiffCallback(this, oldIdentities, identities));
		Utilities.replaceContents(this.identities, identities);
		// Dispatching after the replacement lets RecyclerView see the new item count when it
		// applies the insert, remove and move events.
		result.dispatchUpdatesTo(this);
	}

	/**
	 * Refresh the tint of the visible ViewHolders.
	 */
	public final void rebindVisible() {
		for (CustomerIdentityHolder h : getVisibleHolders()) {
			Customer identity = h.getIdentity();
			h.applyTint(identity != null && identity.code.equals(searchText) ? selectedTint : defaultTint); // Highlight item if search text is matched
		}
	}

	public final RowMarker getHost() {
		// Null when no host was set or the weakly held host is gone; callers check for null before
		// dispatching.
		return Utilities.unwrapObject(hostRef);
	}

	public final Insets getContentInsets() {
		return contentInsets;
	}

	/**
	 * Get a list of all visible ViewHolders.
	 */
	public final ArrayList<CustomerIdentityHolder> getVisibleHolders() {
		ArrayList<CustomerIdentityHolder> result = new ArrayList<>();
		// Note: the layout manager may return -1 (no position)
		TextRange range = null;
		LinearLayoutManager layoutManager = this.layoutManager;
		int start = layoutManager.findFirstVisibleItemPosition();
		// A -1 from either end means nothing is laid out, which leaves the range null and the
		// result empty.
		if (start != -1) {
			int end = layoutManager.findLastVisibleItemPosition();
			if (end != -1) {
				if (start > end) {
					// Swap to fix up range validity
					start = start ^ end;
					end = end ^ start;
					start = start ^ end;
				}
				// The length counts both ends: start 3 and end 7 give 7 - 2 = 5, covering
				// positions 3 to 7.
				range = new TextRange(start, end - (start - 1));
			}
		}
		// Add loaded visible rows
		if (range != null) {
			int start2 = range.location;
			for (int i = 0; i < range.length; i++) {
				// Positions with no laid-out holder, or with a holder of another type, give null
				// and are skipped.
				CustomerIdentityHolder h = Utilities.castOrNull(CustomerIdentityHolder.class, recyclerView.findViewHolderForAdapterPosition(start2 + i));
				if (h != null) {
					result.add(h);
				}
			}
		}
		return result;
	}

	/**
	 * Passing null closes every visible open row; passing a holder leaves that one as it is.
	 */
	public final void closeOthers(CustomerIdentityHolder reserveHolder) {
		for (CustomerIdentityHolder h : getVisibleHolders()) {
			if (h != reserveHolder) {
				h.resetIfOpen();
			}
		}
	}
}
