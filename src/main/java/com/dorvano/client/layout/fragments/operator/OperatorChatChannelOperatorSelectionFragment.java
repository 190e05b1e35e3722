/*
 * Lets an operator search for other operators and pick some, either to start a new chat channel or
 * to invite them into an existing one. The arguments carry an optional channel and a save flag.
 * With the flag set, the bottom button sends invites and pops the stack; without it, the selection
 * goes to the channel creation screen. Each start reruns the network search with the trimmed
 * search text. Results are filtered against the channel's members and the current operator,
 * sorted, stored in the shared list and shown through a new adapter. While resumed, an observer on
 * the shared core manager shows an alert when the channel is kicked or deleted.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.OperatorsAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.google.android.material.snackbar.Snackbar;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperatorChatChannelOperatorSelectionFragment extends Fragment
{
    /**
     * Created on first use with this fragment as its owner. The observer added in onResume and
     * removed in onPause both come through the getter, so the same lazily held instance is used
     * for both calls.
     */
    private ParameterizedLazy<OperatorCoreManagerObserver, OperatorChatChannelOperatorSelectionFragment> _operatorCoreManagerObserver = ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);
    /**
     * Filled only on the UI thread by the search completion and handed to each new adapter. Its
     * contents are cleared and replaced, but the list object itself is never swapped.
     */
    private List<ChatChannelOperator> _operators = new ArrayList<>();

    private OperatorsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView btNext;
    private EditText edSearch;

    public List<ChatChannelOperator> getOperators()
    {
        return _operators;
    }

    public OperatorCoreManagerObserver getOperatorCoreManagerObserver()
    {
        return _operatorCoreManagerObserver.get(this);
    }

    public OperatorChatChannelOperatorSelectionFragment()
    {
    }

    /**
     * A null channel leaves the "channel" key out, so getChannel later returns null. With modeSave
     * false and no channel, this is the create-a-channel path opened from the channel list.
     */
    public static OperatorChatChannelOperatorSelectionFragment getInstance(@Nullable ChatChannel chatChannel, boolean modeSave)
    {
        OperatorChatChannelOperatorSelectionFragment retval = new OperatorChatChannelOperatorSelectionFragment();
        Bundle args = new Bundle();
        if (chatChannel != null)
        {
            args.putParcelable("channel", chatChannel);
        }
        args.putBoolean("modeSave", modeSave);
        retval.setArguments(args);

        return retval;
    }

    @Nullable
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.expert_chat_channel_expert_selection_fragment, container, false);
    }

    @Override
    protected void onPrepareLayout(View view, @Nullable Bundle savedInstanceState)
    {
        super.onPrepareLayout(view, savedInstanceState);
        setVisibilityBottomNavigation(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        Bundle bundle = getArguments();
        btNext  = view.findViewById(R.id.tvNext);
        // Missing arguments count as not saving, so the button shows the next label and leads to
        // the creation screen.
        boolean modeSave = bundle != null && bundle.getBoolean("modeSave");
        FrameLayout flTopPanel = view.findViewById(R.id.flTopPanel);
        edSearch = view.findViewById(R.id.et_search);
        WeakReference<OperatorChatChannelOperatorSelectionFragment> weakSelf = new WeakReference<>(this);
        // Holds the fragment weakly, so the field's listener keeps no strong reference to it. Only
        // the search IME action is consumed (returns true); any other action returns false and
        // falls through to the default handling.
        edSearch.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                OperatorChatChannelOperatorSelectionFragment strongSelf = weakSelf.get();
                if (strongSelf != null)
                {
                    AppDelegate.hideKeyboard(strongSelf.getActivity());
                    strongSelf.searchOperators();
                }
                return true;
            }
            return false;
        });
        btNext.setText(modeSave ? R.string.general_save : R.string.operator_add_next);
        boolean isSaveMode = modeSave;
        // In save mode the selection becomes invites for the channel from the arguments. Otherwise
        // the selected set is pushed into a new create fragment. Nothing happens if the activity
        // is not an OperatorActivity.
        btNext.setOnClickListener(v ->
        {
            if (isSaveMode)
            {
                save();
            }
            else
            {
                FragmentStackController controller = getController();
                if (controller != null)
                {
                    controller.pushFragment(OperatorChatChannelCreateFragment.getInstance(adapter.getSelectedItems()));
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Shows whatever is already in the operator list. Fresh results arrive after the search
        // started in onStart.
        reloadAdapter();
    }

    /**
     * Builds a new adapter over the same list on every reload instead of notifying the old one, so
     * the recycler view always points at the current adapter that save and next read selections
     * from.
     */
    private void reloadAdapter()
    {
        adapter = new OperatorsAdapter(getContext(), getOperators(), null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, including when returning from a pushed fragment, so the list is
        // refetched with the text still in the search field.
        searchOperators();
    }

    private void searchOperators()
    {
        searchOperators(edSearch.getText().toString().trim());
    }

    /**
     * The callbacks may arrive off the main thread, so both branches post to the UI thread before
     * touching the list, views or adapter.
     */
    private void searchOperators(String namePart)
    {
        OperatorCoreManager.getSharedInstance().getNetworkInterface().searchChatChannelOperators(namePart, new Blocks.Completion<>(operators ->
        {
            runOnUiThread(() ->
            {
                List<ChatChannelOperator> operatorList = getOperators();
                operatorList.clear();
                // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList because
                // filtering removes entries from it.
                List<ChatChannelOperator> sortedAndFilteredOperators = filterAndSortSearchResult(new ArrayList<>(Arrays.asList(operators)));
                operatorList.addAll(sortedAndFilteredOperators);
                reloadAdapter();
            });
        }, error ->
        {
            // Failures are logged and, if the view still exists, shown briefly. The current list
            // and adapter are left as they were.
            runOnUiThread(() ->
            {
                Logger.logError(getLogTag(), "Failed to search chat channel operators.", error);
                View currentView = getView();
                if (currentView != null)
                {
                    //noinspection WrongConstant
                    Snackbar.make(currentView, "Failed to search operators.", Snackbar.LENGTH_SHORT).show();
                }
            });
        }));
    }

    /**
     * Works in place on the given mutable list and returns it. Every result is indexed by email,
     * then each one matching a channel member's email is removed, then the one whose email equals
     * the current operator's user name. For example, results for a, b and c with b already in the
     * channel and c signed in leave only a.
     */
    @NonNull
    private List<ChatChannelOperator> filterAndSortSearchResult(@NonNull List<ChatChannelOperator> result)
    {
        /* exclude operators that are already participating in the chatChannel or current operator */
        Map<String, ChatChannelOperator> responseOperators = Utilities.getAsMap(result,
                ChatChannelOperator::getEmail);
        ChatChannel chatChannel = getChannel();
        if (chatChannel != null)
        {
            Set<ChatChannelOperator> operatorSet = chatChannel.getOperators();
            if (operatorSet != null)
            {
                for (ChatChannelOperator operator : operatorSet)
                {
                    ChatChannelOperator responseOperator = responseOperators.get(operator.getEmail());
                    if (responseOperator != null)
                    {
                        result.remove(responseOperator);
                    }
                }
            }
        }
        {
            // Runs whether or not there is a channel, so the current operator never appears as a
            // choice, even when creating a new channel.
            OldOperator currentOperator = PersistenceManager.getSharedInstance().loadCurrentOperator();
            if (currentOperator != null)
            {
                ChatChannelOperator responseOperator = responseOperators.get(currentOperator.getUserName());
                if (responseOperator != null)
                {
                    result.remove(responseOperator);
                }
            }
        }

        // Orders by display name with String.compareTo, which is case-sensitive, so uppercase
        // initials sort before lowercase ones.
        Collections.sort(result, (lhs, rhs) -> lhs.getDisplayName().compareTo(rhs.getDisplayName()));
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        // Registered here and removed in onPause, so kick and delete events are only handled while
        // the fragment is resumed.
        operatorCoreManager.addObserver(getOperatorCoreManagerObserver());

        // With no channel the identifier is null and the check below fails. That call then returns
        // early in presentDialogAndPopFragmentIfNeeded because getChannel is null, so create mode
        // never shows the alert. A channel the manager no longer knows does show it.
        boolean isChatChannelIdentifierInvalid = true;
        ChatChannel channel = getChannel();
        String channelIdentifier = (channel == null) ? null : channel.getIdentifier();
        if ((channelIdentifier != null) && (operatorCoreManager.getChatChannelForID(channelIdentifier) != null))
        {
            isChatChannelIdentifierInvalid = false;
        }
        if (isChatChannelIdentifierInvalid)
        {
            presentDialogAndPopFragmentIfNeeded(channelIdentifier, R.string.channel_enter_failed);
        }
    }

    @Override
    public void onPause()
    {
        OperatorCoreManager.getSharedInstance().removeObserver(getOperatorCoreManagerObserver());
        super.onPause();
    }

    /**
     * Silently does nothing without a channel. Every selected operator becomes one non-admin
     * invite keyed by email, and they are sent in a single request.
     */
    private void save()
    {
        ChatChannel channel = getChannel();
        if (channel == null)
        {
            return; // can't save if there is no channel
        }

        Set<ChatChannelOperator> selectedItems = adapter.getSelectedItems();
        Set<ChatChannelInviteOrUpdate> calledInvites = new HashSet<>(selectedItems.size());
        for (ChatChannelOperator selectedItem : selectedItems)
        {
            calledInvites.add(newInviteForOperator(selectedItem));
        }
        OperatorCoreManager.getSharedInstance().getNetworkInterface()
                .inviteChatChannelOperators(channel, calledInvites,
                        new Blocks.Completion<>(data ->
                        {
                            runOnUiThread(() ->
                            {
                                FragmentStackController controller = getController();
                                if (controller != null)
                                {
                                    // Pops two fragments off the stack once the invites succeed.
                                    // On failure the screen stays and only a snackbar is shown.
                                    controller.popCount(2);
                                }
                            });
                        },
                        error -> runOnUiThread(() ->
                        {
                            View currentView = getView();
                            if (currentView != null)
                            {
                                Snackbar snackBar = Snackbar.make(currentView, "Failed to save.", Snackbar.LENGTH_SHORT);
                                snackBar.show();
                            }
                        })));

    }

    /**
     * Read from the arguments on each call rather than cached, so it always reflects what
     * getInstance stored.
     */
    private ChatChannel getChannel()
    {
        Bundle arguments = getArguments();
        return (arguments != null) ? arguments.getParcelable("channel") : null;
    }

    @NonNull
    private ChatChannelInviteOrUpdate newInviteForOperator(@NonNull ChatChannelOperator operatorToInvite)
    {
        ChatChannelInviteOrUpdate retval = new ChatChannelInviteOrUpdate();
        retval.setAdmin(false); // invited operators are not admins
        retval.setOperatorEmail(operatorToInvite.getEmail());
        return retval;
    }

    /**
     * Returns null when the host is not an OperatorActivity. Every caller checks for that and
     * skips the push or pop.
     */
    @Nullable
    @SuppressWarnings("ConstantConditions")
    private FragmentStackController getController()
    {
        FragmentActivity activity = getActivity();
        return (activity instanceof OperatorActivity)
            ? ((OperatorActivity) activity).getFragmentStackController()
            : null;
    }

    /**
     * Shows nothing unless the fragment is resumed, the argument channel exists, its identifier
     * equals the given one, and a context is available. Events for other channels are therefore
     * ignored. The OK action reaches the fragment through a weak reference, so the dialog does not
     * keep it alive.
     */
    private void presentDialogAndPopFragmentIfNeeded(@Nullable String channelIdentifier, @StringRes int message)
    {
        if (!isResumed())
        {
            return;
        }

        {
            ChatChannel channel = getChannel();
            if ((channel == null) || !Utilities.areObjectsEqual(channel.getIdentifier(), channelIdentifier))
            {
                return;
            }
        }

        Context context = getContext();
        if (context == null)
        {
            return;
        }

        WeakReference<OperatorChatChannelOperatorSelectionFragment> weakSelf = new WeakReference<>(this);
        Dialogs.Button okButton = new Dialogs.Button(getString(R.string.general_ok), () ->
        {
            OperatorChatChannelOperatorSelectionFragment strongSelf = weakSelf.get();
            if (strongSelf != null)
            {
                strongSelf.popFragments(3);
            }
        });

        Dialogs.presentAlert(context, getString(message), null, okButton);
    }

    /**
     * Pops the given number of fragments through the controller. It is a no-op when there is no
     * controller.
     */
    private void popFragments(int count)
    {
        FragmentStackController controller = getController();
        if (controller != null)
        {
            controller.popCount(count);
        }
    }

    /**
     * Static so it holds no implicit reference to the fragment. Each callback reaches the owner
     * through execute and then hops to the UI thread before showing the alert.
     */
    private static class OperatorCoreManagerObserver extends OperatorCoreManager.BaseObserver<OperatorChatChannelOperatorSelectionFragment>
    {
        public OperatorCoreManagerObserver(OperatorChatChannelOperatorSelectionFragment owner)
        {
            super(owner);
        }

        @Override
        public void onChatChannelKicked(OperatorCoreManager sender, String chatChannelIdentifier)
        {
            execute(fragment -> fragment.runOnUiThread(() -> fragment.presentDialogAndPopFragmentIfNeeded(
                    chatChannelIdentifier, R.string.channel_kick_notification)));
        }

        @Override
        public void onChatChannelDeleted(OperatorCoreManager sender, String chatChannelIdentifier)
        {
            execute(fragment -> fragment.runOnUiThread(() -> fragment.presentDialogAndPopFragmentIfNeeded(
                    chatChannelIdentifier, R.string.channel_delete_notification)));
        }
    }

    /**
     * Records this fragment as the activity's current active fragment whenever it attaches.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        OperatorActivity activity = (OperatorActivity) getActivity();
        if (activity != null)
        {
            activity.setCurrentActiveFragment(this);
        }
    }

}
