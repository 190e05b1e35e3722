/*
 * Lists the stored customer accounts and handles adding and deleting them. onCreateView inflates
 * the binding, and onViewReady attaches the adapter with a CustomerObserver as its host. onStart
 * registers a change observer and loads the "customers" JSON into the adapter, and onStop and
 * onDestroyView undo these steps. Add and delete run only while the indicator is visible, and they
 * send background jobs through the weakly held IdentityHost. Inset callbacks raise the list's
 * bottom padding and the adapter's content insets, and applyComposerPadding resets both.
 */
package com.dorvano.client.layout.fragments.customer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import alerts.AlertConfig;
import app.chat.expert.IndicatorFragment;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.R;
import com.dorvano.client.databinding.ActivityIndicatorListBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.activities.ActivityObserver;
import com.dorvano.client.layout.activities.DeferredAction;
import com.dorvano.client.layout.activities.ErrorDialogRunnable;
import com.dorvano.client.layout.adapters.CustomerIdentityAdapter;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.utilities.Utilities;

import dialogs.DialogButton;
import dialogs.DialogPresenter;
import dialogs.Dialogs;
import androidx.core.graphics.Insets;
import app.dispatch.ViewActionRouter;
import utils.BackgroundExecutor;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class CustomerIdentitySelectionFragment extends IndicatorFragment {

	/**
	 * Non-null only from onCreateView until onDestroyView, and every view-touching method checks
	 * it first.
	 */
	private ActivityIndicatorListBinding binding;
	/**
	 * Keeps the exact instance registered in onStart so that onStop removes the same one.
	 */
	private CustomerChangeObserver changeObserver;
	/**
	 * Held weakly; getIdentityHost returns null once the host is gone, and callers then skip their work.
	 */
	private WeakReference<IdentityHost> host;
	private CustomerIdentityAdapter adapter;
	private CustomerObserver observer;

	/**
	 * Static and null-tolerant: after onDestroyView the adapter is null and the call does nothing.
	 */
	public static void clearAdapter(final CustomerIdentitySelectionFragment fragment) {
		if (fragment.adapter != null) {
			fragment.adapter.closeOthers(null);
		}
	}

	@Override
	public final boolean onComposerState(final Insets value) {
		if (binding != null) {
			CustomerIdentitySelectionFragment.applyInsets(this, value, binding);
		}
		// Returns true even when there is no view to pad.
		return true;
	}

	@Override
	public final boolean onFocusState(final Insets value) {
		if (binding != null) {
			CustomerIdentitySelectionFragment.applyInsets(this, value, binding);
		}
		return true;
	}

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
		enableOptionsMenu();
    }

	@Override
	public final String getFragmentName() {
		return "CustomerIdentitySelectionFragment";
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.identity_selection, menu);
	}

	@Override
	public final android.view.View onCreateView(final LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.customer_identity_selection_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void onDestroyView() {
		// Clearing adapter and observer along with binding turns setAccounts, applyTheme's tint
		// refresh and the inset handlers into no-ops until onViewReady runs again.
		adapter = null;
		observer = null;
    	binding = null;
		super.onDestroyView();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		// Only the add-account item is handled here, and returning false leaves other items to
		// other handlers.
		if (itemId != R.id.action_add_account) {
			return false;
		}

    	// The tap is consumed even when ignored. Unlike the confirmed delete, this path does not
    	// hide the indicator before queuing its job.
    	if (!isIndicatorVisible()) {
    		return true;
    	}

        final IdentityHost identityHost = getIdentityHost();
        if (identityHost != null) {
        	// The host must also be an ActivityObserver or the cast throws.
        	BackgroundExecutor.execute(new DeferredAction(2, (ActivityObserver) identityHost));
        }
		return true;
	}

	@Override
    public final void onViewReady(final View view, final Bundle state) {
    	super.onViewReady(view, state);
		// Without a binding no adapter is created, and later list updates are skipped.
		if (binding != null) {
	        binding.activityIndicator.setText(getString(R.string.general_please_wait));
			// ObserverDispatchTask passes account callbacks to this observer, and those callbacks
			// cast their value to this fragment type. Both objects are stored so onDestroyView can
			// drop them.
			final CustomerObserver customerObserver = new CustomerObserver(this);
			final CustomerIdentityAdapter identityAdapter = CustomerIdentityAdapter.attach(binding.list);
			identityAdapter.setHost(customerObserver);
    		adapter = identityAdapter;
    		observer = customerObserver;
    	}
    }

	@Override
	public final void onPrepareOptionsMenu(final Menu menu) {
		// The third argument is null, so nothing is supplied for a menu without the item.
		Utilities.ifLet(menu.findItem(R.id.action_add_account), new ViewActionRouter(22, this), null);
	}

	@Override
    public final void applyTheme(final View view) {
		super.applyTheme(view);
		ViewUtils.applyBackground(view, LayoutResourcesFactory.getBackgroundColor(view.getContext()));
		if (adapter != null) {
			adapter.refreshTints();
		}
		final Activity activity = getActivity();
		if (activity != null) {
			// invalidateOptionsMenu makes Android prepare the menu again, so onPrepareOptionsMenu
			// runs after the theme change.
			activity.invalidateOptionsMenu();
		}
    }

	@Override
	public final void applyComposerPadding() {
		if (binding != null) {
			// Zeroes all list padding and sets the adapter insets to none, undoing what
			// applyInsets accumulated.
			binding.list.setPadding(0, 0, 0, 0);
			if (adapter != null) {
				adapter.setContentInsets(Insets.NONE);
			}
		}
	}

    @Override
    public final void onStart() {
    	super.onStart();
        // A new observer is made on each start and assigned to the field, which onStop reads to
        // unregister it.
        PersistenceStore.addObserver(changeObserver = new CustomerChangeObserver(this));
        bindAdapter();
        final List<Customer> customers = Customer.listFromJson(PersistenceManager.getJsonObject("customers"));
        // A null list from the stored JSON becomes an empty list, so setAccounts always receives a
        // list.
        setAccounts(customers != null ? customers : Collections.<Customer>emptyList());
    }

    @Override
	public final void onStop() {
    	// Copying to a local and clearing the field means a second onStop removes nothing.
    	final CustomerChangeObserver current = changeObserver;
    	if (current != null) {
    		PersistenceStore.removeObserver(current);
    		changeObserver = null;
    	}
    	super.onStop();
	}

	public final IdentityHost getIdentityHost() {
		return Utilities.unwrap(host);
	}

	public final void deleteAccount(final Customer account, final boolean confirmed) {
		// Same guard as the add action: deletion proceeds only while the indicator is visible.
		if (!isIndicatorVisible()) {
			return;
		}

		if (!confirmed) {
	    	// An unconfirmed call only queues a dialog titled with account.getName(). Its delete
	    	// button runs TaskBlock(this, 4, account) and its cancel button runs ActionBlock(3,
	    	// this).
	    	final AlertConfig options = new AlertConfig();
	        options.title = getResources().getString(R.string.accounts_alert_delete_title, new Object[]{account.getName()});
	        options.message = getString(R.string.accounts_alert_delete_text);
	        options.negativeButton = new DialogButton(getString(R.string.general_cancel), new ActionBlock(3, this));
	        options.positiveButton = new DialogButton(getString(R.string.general_delete), new TaskBlock(this, 4, account));
	        Dialogs.enqueue(new DialogPresenter(options, 1), Dialogs.priority);
		} else {
			final IdentityHost identityHost = getIdentityHost();
	        if (identityHost != null) {
	        	// Hiding the indicator first makes a repeated confirmed call stop at the guard
	        	// above instead of queuing a second job.
	        	setIndicatorVisible(false);
	        	BackgroundExecutor.execute(new ErrorDialogRunnable(6, (ActivityObserver) identityHost, account, new DeferredRunnable(this, 0)));
	        }
	    }
    }

    public final void setHost(final IdentityHost identityHost) {
    	// A weak reference, so the fragment does not keep its host reachable.
    	host = Utilities.weakReference(identityHost);
    }

	public static void applyInsets(final CustomerIdentitySelectionFragment fragment, final Insets insets, final ActivityIndicatorListBinding binding) {
		final View list = binding.list;
		final int left = list.getPaddingLeft();
		final int top = list.getPaddingTop();
		final int right = list.getPaddingRight();
		final int bottom = list.getPaddingBottom();
		// Bottom padding only grows: padding 16 with inset 48 becomes 48, while inset 8 keeps 16,
		// and the other sides stay unchanged.
		list.setPadding(left, top, right, Math.max(bottom, insets.bottom));
		if (fragment.adapter != null) {
			// Insets.max merges per side, so repeated calls never shrink the adapter insets; only
			// applyComposerPadding resets them.
			fragment.adapter.setContentInsets(Insets.max(fragment.adapter.getContentInsets(), insets));
		}
	}

    public final void bindAdapter() {
        // CustomerActionBlock(2) is applied only when an adapter exists.
        Utilities.ifLet(adapter, new CustomerActionBlock(2), null);
    }
    
    public final void setAccounts(final List<Customer> accounts) {
		// Ignored before onViewReady and after onDestroyView, when there is no adapter.
		if (adapter != null) {
			adapter.setIdentities(accounts);
		}
    }
}
