package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.w1_2;

import com.dorvano.client.R;
import com.dorvano.client.databinding.LabelsBinding;
import com.dorvano.client.layout.ListDividerDecoration;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.fragments.customer.CustomerObserver;
import com.dorvano.data.Customer;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the customer identity list. It owns its vertical layout manager, and attach wires it
 * and the swipe handling onto the RecyclerView.
 */
public final class CustomerIdentityAdapter
		extends androidx.recyclerview.widget.x0_2
{

	// Host
	public final RecyclerView recyclerView;
	private final LinearLayoutManager layoutManager;
	/** The callback object. */
	private WeakReference<RowMarker> hostRef;
	// Rows
	private String searchText = "";
	private Integer selectedTint, defaultTint;
	// Section
	private e2.b_2 contentInsets = e2.b_2.e;
	// Content
	private final List<Customer> identities = new ArrayList<>();

	public CustomerIdentityAdapter(RecyclerView recyclerView) {
		recyclerView.getContext();
		// Vertical orientation
		this.layoutManager = new LinearLayoutManager(1);
		this.recyclerView = recyclerView;
	}

	//#region Utilities

	public static CustomerIdentityAdapter attach(RecyclerView recyclerView) {
		// Only this path sets the adapter, layout manager, divider and swipe handling on the view.
		CustomerIdentityAdapter adapter = new CustomerIdentityAdapter(recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new androidx.recyclerview.widget.m_2());
		recyclerView.setLayoutManager(adapter.layoutManager);
		recyclerView.i(new ListDividerDecoration(recyclerView.getContext()));
		// Add swipe functionality
		androidx.recyclerview.widget.j0_2 touchHelper = new androidx.recyclerview.widget.j0_2(new SwipeTouchCallback());
		RecyclerView attachedView = touchHelper.q;
		// A helper already bound to this view needs no rewiring.
		if (attachedView == recyclerView) {
			return adapter;
		}
		// Stop listening to events on the previously attached RecyclerView
		androidx.recyclerview.widget.d0_2 attachListener = touchHelper.y;
		// Unhook everything from the previous view so it stops feeding touch events and animations
		// to this helper.
		if (attachedView != null) {
			attachedView.d0(touchHelper);
			RecyclerView previousView = touchHelper.q;
			previousView.B0.remove(attachListener);
			if (previousView.C0 == attachListener) {
				previousView.C0 = null;
			}

			ArrayList listeners = touchHelper.q.N0;
			if (listeners != null) {
				listeners.remove(touchHelper);
			}

			ArrayList draggedAnimations = touchHelper.o;
			for (int i = draggedAnimations.size() - 1; i >= 0; i--) {
				androidx.recyclerview.widget.e0_2 recoverAnimation = (androidx.recyclerview.widget.e0_2) draggedAnimations.get(0);
				recoverAnimation.g.cancel();
				w1_2 animatedHolder = recoverAnimation.e;
				touchHelper.l.getClass();
				androidx.recyclerview.widget.g0_2.a(animatedHolder);
			}
			draggedAnimations.clear();

			touchHelper.v = null;
			VelocityTracker velocityTracker = touchHelper.s;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				touchHelper.s = null;
			}

			androidx.recyclerview.widget.h0 gestureListener = touchHelper.x;
			if (gestureListener != null) {
				gestureListener.a = false;
				touchHelper.x = null;
			}
			if (touchHelper.w != null) {
				touchHelper.w = null;
			}
		}
		// The view is bound before the touch slop and gesture detector read its context.
		touchHelper.q = recyclerView;

		Resources resources = recyclerView.getResources();
		resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
		touchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
		// Touch slop is scaled for the screen density, so a swipe starts only after the platform's
		// drag distance.
		touchHelper.p = ViewConfiguration.get(touchHelper.q.getContext()).getScaledTouchSlop();

		touchHelper.q.i(touchHelper);
		touchHelper.q.B0.add(attachListener);

		RecyclerView rv = touchHelper.q;
		if (rv.N0 == null) {
			rv.N0 = new ArrayList<>();
		}
		rv.N0.add(touchHelper);
		touchHelper.x = new androidx.recyclerview.widget.h0(touchHelper);
		touchHelper.w = new lj.c_2(touchHelper.q.getContext(), touchHelper.x);

		return adapter;
	}

	//#endregion

	@Override
	public final int c() {
		return identities.size();
	}

	@Override
	public final void q(w1_2 holder, int position) {
		CustomerIdentityHolder h = (CustomerIdentityHolder) holder;
		// Positions index the identities list, which changes only in setIdentities together with
		// the dispatched diff.
		Customer identity = identities.get(position);
		// Close before binding so a recycled holder left open does not show its action button on
		// the new row.
		h.resetIfOpen();
		h.bind(identity);
		h.applyInsets(contentInsets);
		// Only an exact, case-sensitive identifier match gets the selected tint. A non-null
		// identity must have a non-null identifier.
		Integer tintColor = identity != null && identity.identifier.equals(searchText) ? selectedTint : defaultTint; // Highlight item if search text is matched
		h.applyTint(tintColor);
	}

	@Override
	public final w1_2 r(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated without attaching, so RecyclerView can add it itself.
		return new CustomerIdentityHolder(this, (LabelsBinding) androidx.databinding.g_2.a(inflater, R.layout.customer_identity_selection_row, parent, false));
	}

	/**
	 * Refresh the tint resources obtained from the current theme.
	 * All tint colors being used are changed as necessary.
	 */
	public final void refreshTints() {
		Context context = recyclerView.getContext();
		// Until this runs both tints are null, and rows are bound with a null tint.
		this.selectedTint = LayoutResourcesFactory.getTitleTextColor(context);
		this.defaultTint = LayoutResourcesFactory.getTextColor(context);
		rebindVisible();
	}

	/**
	 * Apply a search text to the adapter to highlight any matching item.
	 */
	public final void setSearchText(String searchText) {
		// searchText must not be null: a stored null would make the next call throw.
		if (!this.searchText.equals(searchText)) {
			this.searchText = searchText;
			rebindVisible();
		}
	}

	public final void setHost(CustomerObserver host) {
		// The host is held through a weak reference, so the adapter does not keep it alive.
		this.hostRef = Utilities.r(host);
	}

	/**
	 * Apply new content insets to the adapter.
	 */
	public final void setContentInsets(e2.b_2 insets) {
		if (!contentInsets.equals(insets)) {
			contentInsets = insets;
			// Rebind visible views to apply new insets
			for (CustomerIdentityHolder h : getVisibleHolders()) {
				h.applyInsets(insets);
			}
		}
	}

	public final void setIdentities(List<Customer> identities) {
		// Copy the caller's list so changes made to it later cannot affect the diff or the
		// adapter's contents.
		identities = new ArrayList<>(identities);
		List<Customer> oldIdentities = this.identities;
		// The diff runs before this.identities is updated, and its result is dispatched
		// afterwards.
		androidx.recyclerview.widget.o_2 result = androidx.recyclerview.widget.s_2.c(new CustomerDiffCallback(this, oldIdentities, identities));
		Utilities.o(this.identities, identities);
		result.a(this);
	}

	/**
	 * Refresh the tint of the visible ViewHolders.
	 */
	public final void rebindVisible() {
		// Only the tint is refreshed. Text and insets stay as they were bound.
		for (CustomerIdentityHolder h : getVisibleHolders()) {
			Customer identity = h.getIdentity();
			h.applyTint(identity != null && identity.identifier.equals(searchText) ? selectedTint : defaultTint); // Highlight item if search text is matched
		}
	}

	public final RowMarker getHost() {
		return Utilities.p(hostRef);
	}

	public final e2.b_2 getContentInsets() {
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
		int start = layoutManager.M0();
		if (start != -1) {
			int end = layoutManager.N0();
			if (end != -1) {
				// Swap so that start <= end.
				if (start > end) {
					// Swap to fix up range validity
					start = start ^ end;
					end = end ^ start;
					start = start ^ end;
				}
				// The length is end - start + 1: first 3 and last 7 give location 3, length 5.
				range = new TextRange(start, end - (start - 1));
			}
		}
		// Add loaded visible rows
		if (range != null) {
			int start2 = range.location;
			for (int i = 0; i < range.length; i++) {
				// Positions without a laid-out holder of this type are skipped.
				CustomerIdentityHolder h = Utilities.b(CustomerIdentityHolder.class, recyclerView.I(start2 + i));
				if (h != null) {
					result.add(h);
				}
			}
		}
		return result;
	}

	/**
	 * Pass null to close every visible row. Offscreen rows are closed by q when they are rebound.
	 */
	public final void closeOthers(CustomerIdentityHolder reserveHolder) {
		for (CustomerIdentityHolder h : getVisibleHolders()) {
			if (h != reserveHolder) {
				h.resetIfOpen();
			}
		}
	}
}
