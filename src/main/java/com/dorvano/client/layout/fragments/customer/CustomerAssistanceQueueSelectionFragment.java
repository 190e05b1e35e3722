/*
 * Shows a searchable list of a company's assistance queue groups and experts and hands the
 * destination, whether tapped by the user or chosen automatically, to a weakly held delegate.
 * While the fragment is resumed, a timer fetches the lists every ten seconds using the company
 * code and queue PIN. Each result is copied into the fragment's own lists on the UI thread and
 * redrawn through the adapter with the current search text. A result can also bypass the list: a
 * usable first phone number, zero targets or exactly one target each trigger a delegate call.
 * Typing in the search field refilters the stored lists without a new request.
 */
package com.dorvano.client.layout.fragments.customer;

import static com.dorvano.logs.Logger.logDebug;
import static com.dorvano.logs.Logger.logError;
import static com.jackfelle.jfkit.data.Strings.isNullOrEmptyString;
import static com.jackfelle.jfkit.utilities.Utilities.areObjectsEqual;
import static com.jackfelle.jfkit.utilities.Utilities.getFirstListItem;
import static com.jackfelle.jfkit.utilities.Utilities.replaceItemsInList;
import static com.jackfelle.jfkit.utilities.Utilities.unwrapObject;
import static com.jackfelle.jfkit.utilities.Utilities.weakWrapObject;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.adapters.CustomerAssistanceQueueSelectionAdapter;
import com.dorvano.client.layout.fragments.Fragment;
import app.chat.requests.QueueTokenBlock;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.Company;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerAssistanceQueueSelectionFragment extends Fragment implements CustomerAssistanceQueueSelectionAdapter.Delegate {

	// Constants

	private static final long POLLING_TIME_INTERVAL = 10 * 1_000;

	// Data

	private Company _company;
	/**
	 * Sent unchanged alongside the company code in every queue list request.
	 */
	private String _queuePIN;

	/**
	 * Owned by the fragment and refilled in place by replaceItemsInList, so these list references
	 * never change after construction.
	 */
	private final List<AssistanceQueueListsData.Expert> _experts;
	private final List<AssistanceQueueListsData.Group> _groups;

	// State

	private boolean _fetchingLists;
	/**
	 * Non-null only between onResume and onPause, where the timer is created and then cancelled.
	 */
	private Timer _pollingTimer;

	/**
	 * Holds the trimmed search field text; it stays null until the first edit.
	 */
	private String _searchString;

	// Delegate

	private WeakReference<Delegate> _delegate;

	// Views

	private final CustomerAssistanceQueueSelectionAdapter _adapter;

	/**
	 * Views are held weakly so the fragment does not keep them alive, which means these getters
	 * can return null.
	 */
	private WeakReference<RecyclerView> _listView;
	private WeakReference<EditText> _searchField;

	// Getters - Views

    protected CustomerAssistanceQueueSelectionAdapter getAdapter() {
        return _adapter;
    }

	// Getters/Setters - Data

	public Company getCompany() {
		return _company;
	}

	public void setCompany(Company company) {
		_company = company;
	}

	public CustomerAssistanceQueueSelectionFragment.Delegate getDelegate() {
		return unwrapObject(_delegate);
	}

	public void setDelegate(CustomerAssistanceQueueSelectionFragment.Delegate delegate) {
		_delegate = weakWrapObject(delegate);
	}

	protected List<AssistanceQueueListsData.Expert> getExperts() {
		return _experts;
	}

	protected boolean isFetchingLists() {
		return _fetchingLists;
	}

	protected void setFetchingLists(boolean fetchingLists) {
		_fetchingLists = fetchingLists;
	}

	protected List<AssistanceQueueListsData.Group> getGroups() {
		return _groups;
	}

	protected RecyclerView getListView() {
		return unwrapObject(_listView);
	}

	protected void setListView(RecyclerView listView) {
		_listView = weakWrapObject(listView);
	}

	public String getQueuePIN() {
		return _queuePIN;
	}

	public void setQueuePIN(String queuePIN) {
		_queuePIN = queuePIN;
	}

	protected Timer getPollingTimer() {
		return _pollingTimer;
	}

	protected void setPollingTimer(Timer pollingTimer) {
		_pollingTimer = pollingTimer;
	}

	protected EditText getSearchField() {
		return unwrapObject(_searchField);
	}

	protected void setSearchField(EditText searchField) {
		_searchField = weakWrapObject(searchField);
	}

	protected String getSearchString() {
		return _searchString;
	}

	protected void setSearchString(String searchString) {
		// Equal values are ignored, so typing "abc " after "abc" trims to the same string and does
		// not redraw the list.
		if (areObjectsEqual(_searchString, searchString)) {
			return;
		}

		_searchString = searchString;

		// Before start the value is only stored; onStart applies it.
		if (isFragmentStarted()) {
			updateLists(searchString);
		}
	}

	// Construction

	public CustomerAssistanceQueueSelectionFragment() {
		_adapter = new CustomerAssistanceQueueSelectionAdapter();
		_experts = new ArrayList<>();
		_groups = new ArrayList<>();
	}

	public static CustomerAssistanceQueueSelectionFragment newInstance() {
		return new CustomerAssistanceQueueSelectionFragment();
	}

	// Networking

	protected void fetchLists() {
		// Allows only one request in flight, so timer ticks that fire while a fetch is pending are
		// dropped.
		if (isFetchingLists()) {
			return;
		}

		Company company = getCompany();

		// Without a company nothing is sent, and the flag stays false.
		if (company == null) {
			return;
		}

		String companyCode = company.getCode();
		String logTag = getLogTag();
		String logData = String.format(Locale.US, "companyCode = '%s'", companyCode);

		logDebug(logTag, String.format(Locale.US, "Fetching queue lists. [%s]", logData));
		setFetchingLists(true);

		// Held weakly so a pending network callback does not retain a dismissed fragment.
		WeakReference<CustomerAssistanceQueueSelectionFragment> weakSelf = new WeakReference<>(this);

		// The customer network manager sends getcompanyqueuelists with the code and PIN (no QR code).
		Blocks.Completion<AssistanceQueueListsData> completion = new Blocks.Completion<>((data) -> {
			logDebug(logTag, String.format(Locale.US, "Queue lists fetched. [%s]", logData));

			CustomerAssistanceQueueSelectionFragment self = weakSelf.get();

			if (self != null) {
				// List and adapter updates are posted to the UI thread through runOnUiThread.
				self.runOnUiThread(() -> self.updateLists(data.groups, data.experts, data.phones));
			}
		}, (error) -> logError(logTag, String.format(Locale.US, "Failed to fetch queue lists. [%s]", logData), error), () -> {
			CustomerAssistanceQueueSelectionFragment self = weakSelf.get();

			if (self != null) {
				self.runOnUiThread(() -> self.setFetchingLists(false));
			}
		});
		CustomerCoreManager.getInstance().getNetworkManager().getExecutor().execute(new QueueTokenBlock(companyCode, getQueuePIN(), null, completion, 1), new ResponseHandler(1, completion));
	}

	/**
	 * Stores the fetched lists, redraws with the current search, then decides routing. This runs
	 * on every poll result, so a phone, empty or single-target result notifies the delegate again
	 * on each tick while the fragment stays resumed. For example, 0 groups, 1 expert and no phones
	 * gives a count of 1, a null group, and the expert queue is presented.
	 */
	protected void updateLists(List<AssistanceQueueListsData.Group> groups, List<AssistanceQueueListsData.Expert> experts, List<String> phones) {
		replaceItemsInList(getExperts(), experts);
		replaceItemsInList(getGroups(), groups);
		updateLists(groups, experts, getSearchString());

		// A phone number takes precedence over groups and experts. Only the first entry is used,
		// and an empty one falls through to the count checks.
		if (phones.size() > 0) {
			String firstPhoneNumber = getFirstListItem(phones);
			if (!isNullOrEmptyString(firstPhoneNumber)) {
				notifyDelegateCallPhoneNumber(firstPhoneNumber);
				return;
			}
		}

		int count = groups.size() + experts.size();

		if (count > 1) {
			return; // Don't suppress selection list if there are multiple targets
		}

		// No groups or experts at all sends the user to the company-wide queue.
		if (count < 1) {
			notifyDelegatePresentCompanyQueue();
			return;
		}

		// With a count of exactly 1, only one of the two lists holds an item, so whichever is
		// non-null is presented.
		AssistanceQueueListsData.Group group = getFirstListItem(groups);

		if (group != null) {
			notifyDelegatePresentGroupQueue(group);
			return;
		}

		AssistanceQueueListsData.Expert expert = getFirstListItem(experts);

		if (expert != null) {
			notifyDelegatePresentExpertQueue(expert);
		}
	}

	/**
	 * Refilters the stored lists, not new data, with the given search text.
	 */
	protected void updateLists(String searchString) {
		updateLists(getGroups(), getExperts(), searchString);
	}

	/**
	 * Filtering by the search string happens inside the adapter's updateRows.
	 */
	protected void updateLists(List<AssistanceQueueListsData.Group> groups, List<AssistanceQueueListsData.Expert> experts, String searchString) {
		CustomerAssistanceQueueSelectionAdapter adapter = getAdapter();
		adapter.updateRows(groups, experts, searchString);
	}

	// Fragment

	@Override
	protected void onPrepareLayout(View rootView, Bundle savedInstanceState) {
		super.onPrepareLayout(rootView, savedInstanceState);

		// Row taps come back through onExpertSelected and onGroupSelected.
		getAdapter().setDelegate(this);

		// The prepare helpers return null when a view is absent, so the setters can store weak
		// references to null.
		EditText searchField = prepareSearchField((EditText) rootView.findViewById(R.id.search_field));

		setListView(prepareListView((RecyclerView) rootView.findViewById(R.id.list_view)));
		setSearchField(searchField);

		// In smartglasses focusable mode the search field takes initial focus.
		if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
			Views.requestFocus(searchField);
		}
	}

	@Override
	protected void onUpdateLayout(View rootView) {
		super.onUpdateLayout(rootView);

		Context context = rootView.getContext();
		// The background color comes from the shared layout resources, and the adapter restyles
		// against the list view, which may be null.
		Integer backgroundColor = getBackgroundColor(LayoutResourcesFactory.getSharedInstance(), context);
		Views.setViewBackground(rootView, backgroundColor);
		getAdapter().onUpdateLayout(getListView());
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.fragment_customer_assistance_queue_selection, viewGroup, false);
	}

	@Override
	public void onPause() {
		// The timer is cancelled before super.onPause so no new ticks are scheduled after pausing.
		stopPollingTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer's first run has delay 0, so a fetch is attempted as soon as the fragment
		// resumes.
		startPollingTimer();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applies any search text that setSearchString stored while the fragment was not started.
		updateLists(getSearchString());
	}

	// Delegate support

	protected void notifyDelegateCallPhoneNumber(String phoneNumber) {
		// Without a delegate the notification is silently dropped.
		Delegate delegate = getDelegate();

		if (delegate != null) {
			delegate.onCallPhoneNumber(this, phoneNumber);
		}
	}

	protected void notifyDelegatePresentCompanyQueue() {
		Delegate delegate = getDelegate();

		if (delegate == null) {
			return;
		}

		// Each presentation callback needs the company, so a null company suppresses it.
		Company company = getCompany();

		if (company != null) {
			delegate.onPresentAssistanceQueueScreen(this, company);
		}
	}

	protected void notifyDelegatePresentExpertQueue(AssistanceQueueListsData.Expert expert) {
		Delegate delegate = getDelegate();

		if (delegate == null) {
			return;
		}

		Company company = getCompany();

		if (company != null) {
			delegate.onPresentAssistanceQueueScreenForExpert(this, company, expert);
		}
	}

	protected void notifyDelegatePresentGroupQueue(AssistanceQueueListsData.Group group) {
		Delegate delegate = getDelegate();

		if (delegate == null) {
			return;
		}

		Company company = getCompany();

		if (company != null) {
			delegate.onPresentAssistanceQueueScreenForGroup(this, company, group);
		}
	}

	// Helpers

	private void startPollingTimer() {
		// A fresh Timer is created on every resume because the previous one was cancelled in
		// onPause. Its ticks run on the Timer's own thread, so fetchLists is called from there.
		Timer pollingTimer = new Timer();
		setPollingTimer(pollingTimer);

		WeakReference<CustomerAssistanceQueueSelectionFragment> weakSelf = new WeakReference<>(this);

		pollingTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				CustomerAssistanceQueueSelectionFragment self = weakSelf.get();
				// Each tick re-checks that the fragment still exists and is resumed before
				// fetching.
				if (self != null && self.isFragmentResumed()) {
					self.fetchLists();
				}
			}
		}, 0, POLLING_TIME_INTERVAL);
	}

	private void stopPollingTimer() {
		Timer pollingTimer = getPollingTimer();

		if (pollingTimer != null) {
			// Cancelling stops future ticks only; a request already in flight still completes and
			// updates the lists.
			pollingTimer.cancel();
		}

		setPollingTimer(null);
	}

	protected EditText prepareSearchField(EditText searchField) {
		if (searchField == null) {
			return null;
		}

		WeakReference<CustomerAssistanceQueueSelectionFragment> weakSelf = new WeakReference<>(this);

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				CustomerAssistanceQueueSelectionFragment self = weakSelf.get();

				if (self != null) {
					// Trimming makes "  ab " and "ab" the same search, which the equality check in
					// setSearchString then skips.
					self.setSearchString(editable.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
		});

		// When WearML is ready, the search field is registered for a voice command labelled with
		// the general search string.
		if (AppGlobals.SMARTGLASSES_WEARML_READY) {
			WearML.registerVoiceCommand(searchField, getString(R.string.general_search));
		}

		return searchField;
	}

	protected RecyclerView prepareListView(RecyclerView recyclerView) {
		if (recyclerView == null) {
			return null;
		}

		recyclerView.setAdapter(getAdapter());
		// Set to false because the row count changes with every fetch and every search.
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		return recyclerView;
	}

	// Delegate protocol

    @Override
    public void onExpertSelected(CustomerAssistanceQueueSelectionAdapter customerAssistanceQueueSelectionAdapter, AssistanceQueueListsData.Expert expert) {
        // A user tap takes the same delegate path as automatic single-target routing.
        notifyDelegatePresentExpertQueue(expert);
    }

    @Override
    public void onGroupSelected(CustomerAssistanceQueueSelectionAdapter customerAssistanceQueueSelectionAdapter, AssistanceQueueListsData.Group group) {
        notifyDelegatePresentGroupQueue(group);
    }

    /**
     * Every callback receives the sending fragment first. Presentation callbacks also receive the
     * company, which is never null when they are called.
     */
    public interface Delegate {
		void onCallPhoneNumber(CustomerAssistanceQueueSelectionFragment customerAssistanceQueueSelectionFragment, String phoneNumber);
		void onPresentAssistanceQueueScreen(CustomerAssistanceQueueSelectionFragment customerAssistanceQueueSelectionFragment, Company company);
		void onPresentAssistanceQueueScreenForExpert(CustomerAssistanceQueueSelectionFragment customerAssistanceQueueSelectionFragment, Company company, AssistanceQueueListsData.Expert expert);
		void onPresentAssistanceQueueScreenForGroup(CustomerAssistanceQueueSelectionFragment customerAssistanceQueueSelectionFragment, Company company, AssistanceQueueListsData.Group group);
	}
}
