/*
 * Operator home screen: a queue of waiting customers plus the operator's customer session code,
 * which is shown in one of two places. The layout depends on three pieces of state: the operator,
 * whether the code containers are hidden, and whether the list is hidden. The setters update these
 * fields, and they touch views only once the view exists. onPrepareLayout then pushes the stored
 * state into the layout, so setters may be called before the view is built. Taps on queue items
 * and on bound buttons reach this class through the adapter listener and the binding listener.
 * Those taps either go back to the server or are handed on to the activity.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.databinding.OperatorHomeFragmentBinding;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.adapters.OperatorQueueRecyclerViewAdapter;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldOperator;
import com.dorvano.data.old.OldQueuedCustomer;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Arrays;
import java.util.List;

public class OperatorHomeFragment
        extends Fragment
        implements OperatorHomeFragmentBindingListener,
        OperatorQueueRecyclerViewAdapter.Listener {

    // MARK: - Instance Variables

    private        OperatorHomeFragmentBinding       _binding;
    /**
     * True when there is no operator or its customer numeric ID is null or empty.
     */
    private        boolean                           _customerSessionCodeContainersHidden;
    /**
     * True when the adapter holds no users. Starts true until a queue arrives.
     */
    private        boolean                           _listViewHidden;
    private        OldOperator                            _operator;
    private        OperatorQueueRecyclerViewAdapter  _recyclerViewAdapter;

    // MARK: - Property Getters

    public OldOperator getOperator() {
        return _operator;
    }

    public void setOperator(OldOperator operator) {
        // Setting an equal operator does nothing. Before the view exists only the fields change,
        // and onPrepareLayout applies them to the layout later.
        if (Utilities.areObjectsEqual(_operator, operator)) {
            return;
        }
        _operator = operator;
        if (isViewCreated()) {
            synchronizeCustomerSessionCodeLabels();
        }
        // Always runs. The hidden-flag setter makes its own check on whether the view exists.
        updateCustomerSessionCodeContainersVisibility();
    }

    public List<QueuedCustomer> getQueuedCustomers() {
        // A null adapter array becomes an empty list, so callers never see null from this path.
        OldQueuedCustomer[] users = getRecyclerViewAdapter().getUsers();
        return OldQueuedCustomer.newQueuedCustomersFromOldQueuedCustomers(
            Arrays.asList(users != null ? users : new OldQueuedCustomer[0])
        );
    }

    public void setQueuedCustomers(List<QueuedCustomer> queuedCustomers) {
        // The conversion runs on the caller's thread. Only the adapter update and the visibility
        // change are moved onto the UI thread.
        List<OldQueuedCustomer> oldQueuedCustomers =
            OldQueuedCustomer.newOldQueuedCustomersFromQueuedCustomers(queuedCustomers);
        runOnUiThread(() -> {
            // A null conversion result sets null users, and updateListViewVisibility then treats
            // that as an empty queue.
            getRecyclerViewAdapter().setUsers(
                oldQueuedCustomers != null ?
                    oldQueuedCustomers.toArray(
                        new OldQueuedCustomer[0]
                    ) : null
            );
            updateListViewVisibility();
        });
    }

    public OperatorHomeFragmentBinding getBinding() {
        return _binding;
    }

    protected boolean areCustomerSessionCodeContainersHidden() {
        return _customerSessionCodeContainersHidden;
    }

    private void setCustomerSessionCodeContainersHidden(boolean customerSessionCodeContainersHidden) {
        // Returns early when the value is unchanged, so no layout pass is repeated.
        if (_customerSessionCodeContainersHidden == customerSessionCodeContainersHidden) {
            return;
        }
        _customerSessionCodeContainersHidden = customerSessionCodeContainersHidden;
        if (isViewCreated()) {
            synchronizeLayoutComponentsVisibility();
        }
    }

    protected boolean isListViewHidden() {
        return _listViewHidden;
    }

    private void setListViewHidden(boolean listViewHidden) {
        // Same early return as the container flag. The layout is resynchronized only when the
        // empty or non-empty state of the queue flips.
        if (_listViewHidden == listViewHidden) {
            return;
        }
        _listViewHidden = listViewHidden;
        if (isViewCreated()) {
            synchronizeLayoutComponentsVisibility();
        }
    }

    protected OperatorQueueRecyclerViewAdapter getRecyclerViewAdapter() {
        return _recyclerViewAdapter;
    }

    // MARK: - Instance Constructor

    public static OperatorHomeFragment newInstance() {
        return new OperatorHomeFragment();
    }

    public OperatorHomeFragment() {
        // The adapter is built in the constructor, so getQueuedCustomers and setQueuedCustomers
        // work before any view exists.
        OperatorQueueRecyclerViewAdapter recyclerViewAdapter = new OperatorQueueRecyclerViewAdapter();
        recyclerViewAdapter.setListener(this);

        // The initial operator comes from persistence. setOperator can replace it later.
        OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();

        _customerSessionCodeContainersHidden =
            (
                operator == null ||
                Strings.isNullOrEmptyString(operator.getCustomerNumericID())
            );

        _listViewHidden = true;
        _operator = operator;
        _recyclerViewAdapter = recyclerViewAdapter;

        // Needed so onCreateOptionsMenu and onOptionsItemSelected get called for this fragment.
        setHasOptionsMenu(true);
    }

    // MARK: - Preparation

    private void prepareBoundViews() {
        OperatorHomeFragmentBinding binding = getBinding();
        if (binding != null) {
            prepareBoundViews(binding);
        }
    }
    private void prepareBoundViews(OperatorHomeFragmentBinding binding) {
        // Reattaches the same adapter each time the view is recreated, so the queue data survives
        // the view being rebuilt.
        binding.listView.setAdapter(getRecyclerViewAdapter());
        binding.listView.setHasFixedSize(false);
        binding.listView.setItemAnimator(new DefaultItemAnimator());
    }

    // MARK: - Layout Synchronization

    private void synchronizeLayoutComponentsVisibility() {
        OperatorHomeFragmentBinding binding = getBinding();
        if (binding != null) {
            synchronizeLayoutComponentsVisibility(binding);
        }
    }
    private void synchronizeLayoutComponentsVisibility(OperatorHomeFragmentBinding binding) {
        boolean areCustomerSessionCodeContainersHidden = areCustomerSessionCodeContainersHidden();
        boolean isListViewHidden = isListViewHidden();
        binding.listView.setVisibility(Views.getViewVisibilityFromGoneBoolean(isListViewHidden));
        int v;
        // The bottom code container and middle line are gone when the code is hidden or the queue
        // has entries. With a code present and an empty queue, only the bottom pair shows.
        v = Views.getViewVisibilityFromGoneBoolean(areCustomerSessionCodeContainersHidden || !isListViewHidden);
        binding.bottomCustomerContainer.setVisibility(v);
        binding.middleLine.setVisibility(v);
        // The top code container and top line are gone when the code is hidden or the queue is
        // empty. With a code and at least one queued customer, the code moves to the top above the
        // list.
        v = Views.getViewVisibilityFromGoneBoolean(areCustomerSessionCodeContainersHidden  || isListViewHidden);
        binding.topCustomerContainer.setVisibility(v);
        binding.topLine.setVisibility(v);
    }

    private void synchronizeCustomerSessionCodeLabels() {
        OperatorHomeFragmentBinding binding = getBinding();
        if (binding != null) {
            synchronizeCustomerSessionCodeLabels(binding);
        }
    }
    private void synchronizeCustomerSessionCodeLabels(OperatorHomeFragmentBinding binding) {
        OldOperator operator = getOperator();
        // Both labels get the same formatted text. With no operator they are set to null.
        String formattedNumericID = (operator == null ?
            null :
            AppGlobals.formatNumericID(operator.getCustomerNumericID())
        );
        binding.bottomCustomerCodeLabel.setText(formattedNumericID);
        binding.topCustomerCodeLabel.setText(formattedNumericID);
    }

    // MARK: - Layout Update

    private void updateCustomerSessionCodeContainersVisibility() {
        OldOperator operator = getOperator();
        // The same rule the constructor uses to set the initial flag.
        boolean isNull = (
            operator == null ||
            Strings.isNullOrEmptyString(operator.getCustomerNumericID())
        );
        setCustomerSessionCodeContainersHidden(isNull);
    }

    private void updateListViewVisibility() {
        OldQueuedCustomer[] users = getRecyclerViewAdapter().getUsers();
        // A null array and an empty array both hide the list.
        boolean isEmpty = (users == null || users.length == 0);
        setListViewHidden(isEmpty);
    }

    // MARK: - Fragment Overrides

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registering is skipped when the host is not an OperatorActivity.
        OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        OperatorHomeFragmentBinding binding = (OperatorHomeFragmentBinding)DataBindingUtil.inflate(
            inflater,
            R.layout.operator_home_fragment,
            container,
            false
        );

        // Connect the listener to the layout components
        binding.setListener(this);

        // Connect objects
        _binding = binding;

        // Return the inflated view
        return binding.getRoot();
    }

    @Override
    protected void onPrepareLayout(View fragmentView, Bundle savedInstanceState) {
        // The layout is synchronized here from fields that the setters may have changed before the
        // view existed.
        super.onPrepareLayout(fragmentView, savedInstanceState);

        // Prepare the bound views
        prepareBoundViews();

        // Synchronize components
        synchronizeCustomerSessionCodeLabels();
        synchronizeLayoutComponentsVisibility();
    }

    // MARK: - Menu Support

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.operator_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemID = item.getItemId();

        // The overflow item opens a sheet with a cancel button and two actions. Any other item is
        // passed to the superclass.
        if (menuItemID == R.id.other_actions) {
            DialogManager.presentSheet(
                null,
                new Dialogs.Button(
                    getString(
                        R.string.general_cancel
                    )
                ),
                null,
                Arrays.asList(
                    new Dialogs.Button(
                        getString(
                            R.string.operator_customer_invitation_title
                        ),
                        () -> {
                            // The activity is looked up when the button is tapped, not when the
                            // sheet opens, so a detached fragment does nothing.
                            OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
                            if (activity != null) {
                                activity.presentCustomerInvitationScreen();
                            }
                        }
                    ),
                    new Dialogs.Button(getString(R.string.operator_session_code_most_recent),
                        () -> {
                            OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
                            if (activity != null) {
                                activity.presentHomeOperatorRecentSessionCodesFragment();
                            }
                        }
                    )
                )
            );

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // MARK: - OperatorHomeFragmentBindingListener Support

    @Override
    public void onCopyCustomerSessionCodeButtonClicked(View button) {
        OperatorActivity activity = (OperatorActivity)getActivity();
        if (activity == null) {
            return;
        }

        OldOperator operator = getOperator();
        if (operator == null) {
            return;
        }

        // The raw ID is copied, not the formatted text shown in the labels.
        String customerNumericID = operator.getCustomerNumericID();
        if (Strings.isNullOrEmptyString(customerNumericID)) {
            return;
        }

        activity.copyTextToClipboard(customerNumericID);
    }

    @Override
    public void onPresentSessionCodeScreenButtonClicked(View button) {
        OperatorActivity activity = (OperatorActivity)getActivity();
        if (activity != null) {
            activity.presentHomeOperatorSessionCodeFragment();
        }
    }

    // MARK: - OperatorQueueRecyclerViewAdapterListener Support

    @Override
    public void didKickUser(OperatorQueueRecyclerViewAdapter sender, OldQueuedCustomer user) {
        // Disconnect the user via the back-end
        OperatorCoreManager
            .getSharedInstance()
            .getNetworkInterface()
            .kickQueuedCustomer(user.getUserName(), null);
    }

    @Override
    public void didSelectUser(OperatorQueueRecyclerViewAdapter sender, OldQueuedCustomer user) {
        OnActyFragmentsListener listener = getListener();
        if (listener == null) {
            return;
        }

        // The queued customer's user name becomes the session code, and their display name is
        // carried along. The pair is then handed to the activity-level listener to start
        // assistance.
        SessionCode sessionCode = new SessionCode();
        sessionCode.setCode(user.getUserName());
        sessionCode.setDisplayName(user.getDisplayName());

        listener.sendOperatorStartAssistance(sessionCode);
    }

    // MARK: - Support

    private int getViewVisibilityFromBoolean(boolean condition)
    {
        return (condition ? View.VISIBLE : View.GONE);
    }
}
