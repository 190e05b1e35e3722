/*
 * Shows a chat channel's details and lets the signed-in operator manage it. The channel comes from
 * the fragment arguments and supplies the title and the operator list; that list is copied, sorted
 * and handed to an operator list adapter. The current operator is found in that list by matching
 * its email to the persisted operator's user name, and the admin flag decides whether the
 * add-operator and delete-channel actions are offered. Kick, admin toggle, delete and quit each
 * ask for confirmation, call the shared OperatorCoreManager or its network interface, then return
 * to the main thread to refresh the list or pop two fragments. Between onResume and onPause an
 * observer is registered so that deletion or kick notices for this channel raise an alert that
 * leaves the screen.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.DeleteOperatorAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OperatorChatChannelInfoFragment extends Fragment {
    private TextView tvAddOperator;
    private TextView tvDelete;
    private TextView tvQuit;
    private RecyclerView recyclerView;

    /**
     * Working copy of the channel's operators, sorted by display name; the adapter receives this
     * same list instance, so an operator's admin flag set in toggleAdmin shows after the adapter
     * reloads.
     */
    private List<ChatChannelOperator> operators = new ArrayList<>();

    /**
     * Observer bound to this fragment; getOperatorCoreManagerObserver hands out the same holder
     * for both addObserver in onResume and removeObserver in onPause.
     */
    private final ParameterizedLazy<OperatorCoreManagerObserver, OperatorChatChannelInfoFragment> _operatorCoreManagerObserver =
            ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);

    public OperatorCoreManagerObserver getOperatorCoreManagerObserver() {
        return this._operatorCoreManagerObserver.get(this);
    }

    /**
     * Stores the channel under the "channel" key, which getChannel reads back; the screen works
     * from this parceled copy, and onResume checks it against the manager.
     */
    public static OperatorChatChannelInfoFragment getInstance(final ChatChannel channel) {
        final OperatorChatChannelInfoFragment fragment = new OperatorChatChannelInfoFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("channel", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_info_fragment, container, false);
    }

    @Override
    protected void onPrepareLayout(final View view, final Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        this.setVisibilityBottomNavigation(false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.tvAddOperator = view.findViewById(R.id.tvAddOperator);
        final TextView etSearch = view.findViewById(R.id.et_search);

        // Cleared first so that preparing the layout again does not append the operators a second
        // time.
        this.operators.clear();

        // A channel with no operator collection, or no channel at all, yields an empty list
        // instead of a null passed to addAll.
        final Collection<ChatChannelOperator> op = this.getChannelOperators();
        this.operators.addAll(Utilities.replaceIfNull(
                        op,
                        ArrayList::new));

        // Case-sensitive ascending order by display name, so "Bob" sorts before "alice" because
        // uppercase letters come before lowercase in String.compareTo. The list must be filled
        // before getCurrentOperator below, which searches it.
        Collections.sort(this.operators, (o1, o2) -> o1.getDisplayName().compareTo(o2.getDisplayName()));

        final ChatChannel channel = this.getChannel();
        // Without a channel only the list copy is made: no title, listeners or adapter are set up.
        if (channel == null) {
            return;
        }

        etSearch.setText(channel.getName());

        final ChatChannelOperator operator = this.getCurrentOperator();
        // If the signed-in operator is not in this channel's list, the screen stays without
        // listeners, adapter or button visibility changes.
        if (operator == null) {
            return;
        }

        // Click listeners hold the fragment weakly and do nothing once it has been collected.
        final WeakReference<OperatorChatChannelInfoFragment> reference = new WeakReference<>(this);
        if (operator.isAdmin()) {
            this.tvAddOperator.setOnClickListener(v -> {
                final OperatorChatChannelInfoFragment that = reference.get();
                if (that != null) {
                    that.presentAddOperatorsFragment();
                }
            });
        } else {
            this.tvAddOperator.setVisibility(View.GONE);
        }

        // The layout manager and divider must be in place before reloadAdapter attaches the
        // adapter.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        this.reloadAdapter();

        // Delete is offered only to admins; for everyone else the button is hidden.
        this.tvDelete = view.findViewById(R.id.tvDelete);
        if (operator.isAdmin()) {
            this.tvDelete.setOnClickListener(v -> {
                final OperatorChatChannelInfoFragment that = reference.get();
                if (that != null) {
                    that.presentDeleteChannelDialog();
                }
            });
        } else {
            this.tvDelete.setVisibility(View.GONE);
        }

        this.tvQuit = view.findViewById(R.id.tvQuit);
        // Quit has no admin check: any operator found in the list can leave the channel.
        this.tvQuit.setOnClickListener(view1 -> {
            final OperatorChatChannelInfoFragment that = reference.get();
            if (that != null) {
                that.presentQuitChannelDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so channel notifications reach this screen only when it
        // is in the foreground.
        OperatorCoreManager.getSharedInstance().addObserver(this.getOperatorCoreManagerObserver());

        final ChatChannel channel = this.getChannel();
        // A channel the manager no longer knows by this id is treated as gone. With no channel the
        // id is null, but presentDialogAndPopFragmentIfNeeded then returns without showing
        // anything.
        final String channelID = (channel == null ? null : channel.getIdentifier());
        final boolean channelNeedsRemoval = OperatorCoreManager.getSharedInstance()
                .getChatChannelForID(channelID) == null;

        if (channelNeedsRemoval) {
            this.presentDialogAndPopFragmentIfNeeded(channelID, R.string.channel_enter_failed);
        }
    }

    @Override
    public void onPause() {
        OperatorCoreManager.getSharedInstance().removeObserver(this.getOperatorCoreManagerObserver());
        super.onPause();
    }

    /**
     * Read from the arguments on each call; null when no arguments were set.
     */
    private ChatChannel getChannel() {
        final Bundle bundle = this.getArguments();
        final ChatChannel channel =
                (bundle == null ? null : bundle.getParcelable("channel"));
        return channel;
    }

    private Collection<ChatChannelOperator> getChannelOperators() {
        final ChatChannel channel = this.getChannel();
        return (channel == null ? null : channel.getOperators());
    }

    /**
     * Returns the first operator whose email equals the persisted user name exactly
     * (case-sensitive), or null when nothing is persisted or there is no match. It depends on
     * operators having been filled from the channel.
     */
    private ChatChannelOperator getCurrentOperator() {
        OldOperator opr = PersistenceManager.getSharedInstance().loadCurrentOperator();
        if (opr == null) {
            return null;
        }

        for (ChatChannelOperator operator : operators) {
            if (operator.getEmail().equals(opr.getUserName())) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Null when the fragment is detached or hosted by another activity; callers then do nothing.
     */
    private FragmentStackController getController() {
        final FragmentActivity activity = this.getActivity();
        return (activity instanceof OperatorActivity ?
                ((OperatorActivity) activity).getFragmentStackController() : null);
    }

    private void pushFragment(final Fragment fragment) {
        final FragmentStackController controller = this.getController();
        if (controller != null) {
            controller.pushFragment(fragment);
        }
    }

    /**
     * After confirmation, sends a kick for this single operator. The response carries per-operator
     * errors keyed by email, so deleteBlock (the adapter's removal callback) runs only if the map
     * is null or has no entry for this operator's email; an entry shows the exception toast, and a
     * transport failure shows the failed toast.
     */
    private void removeOperator(final ChatChannelOperator operator, final Blocks.Block deleteBlock) {
        final ChatChannel channel = this.getChannel();
        if (channel == null) {
            return;
        }

        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        // Both buttons are built before the alert; the OK action only runs when pressed.
        final Dialogs.Button cancel = new Dialogs.Button(context, R.string.general_cancel);
        final Dialogs.Button ok = new Dialogs.Button(context, R.string.general_ok, () ->
                OperatorCoreManager.getSharedInstance().getNetworkInterface().kickChatChannelOperators(
                channel,
                Collections.singletonList(operator),
                new Blocks.Completion<>(
                        response -> runOnUiThread(() -> {
                            final Map<String, com.jackfelle.jfkit.data.Error> errors = response.getExceptions();
                            if (errors == null || !errors.containsKey(operator.getEmail())) {
                                deleteBlock.execute();
                            } else {
                                Toast.makeText(getContext(), "Kick exception.", Toast.LENGTH_SHORT).show();
                            }
                        }),
                        error -> runOnUiThread(() -> Toast.makeText(getContext(), "Kick failed.", Toast.LENGTH_SHORT).show()))));

        Dialogs.presentAlert(context,
                context.getString(R.string.channel_kick_confirmation),
                null, ok, null, cancel);
    }

    /**
     * Requests the opposite of the operator's current admin flag. For example, an operator with
     * isAdmin false produces an update with setAdmin(true) for that email.
     */
    private void toggleAdmin(final ChatChannelOperator operator, final Blocks.Block reloadBlock) {
        final ChatChannel channel = this.getChannel();
        if (channel == null) {
            return;
        }

        final Context context = this.getContext();
        if (context == null) {
            return;
        }

        final boolean isAdmin = !operator.isAdmin();

        final ChatChannelInviteOrUpdate invite = new ChatChannelInviteOrUpdate();
        invite.setAdmin(isAdmin);
        invite.setOperatorEmail(operator.getEmail());

        final Dialogs.Button cancel = new Dialogs.Button(context, R.string.general_cancel);
        final Dialogs.Button ok = new Dialogs.Button(context, R.string.general_ok, () ->
                OperatorCoreManager.getSharedInstance().getNetworkInterface().updateChatChannelOperators(
                channel,
                Collections.singletonList(invite),
                new Blocks.Completion<>(
                        response -> runOnUiThread(() -> {
                            // Success is judged per operator, as in removeOperator: an error entry
                            // under this email means the update was refused for that operator.
                            final Map<String, com.jackfelle.jfkit.data.Error> errors = response.getExceptions();
                            if (errors == null || !errors.containsKey(operator.getEmail())) {
                                // The local model is changed only after the server accepts, then
                                // reloadBlock lets the adapter redraw with the new role.
                                operator.setAdmin(isAdmin);
                                reloadBlock.execute();
                            } else {
                                Toast.makeText(getContext(), "Toggle admin exception.", Toast.LENGTH_SHORT).show();
                            }
                        }),
                        error -> runOnUiThread(() ->
                                Toast.makeText(getContext(), "Toggle admin failed.", Toast.LENGTH_SHORT).show()))));

        Dialogs.presentAlert(context,
                context.getString(R.string.channel_toggle_admin_confirmation),
                null, ok, null, cancel);
    }

    /**
     * Operators without a customer code cannot be assisted, so nothing happens. The display name
     * falls back to the code, so code "X1" with no full name is sent with display name "X1".
     */
    private void startAssistance(final ChatChannelOperator operator) {
        final String sessionCode = operator.getCustomerCode();
        if (sessionCode == null) {
            return;
        }

        final OnActyFragmentsListener listener = this.getListener();
        if (listener == null) {
            return;
        }

        final SessionCode data = new SessionCode();
        data.setCode(sessionCode);
        data.setDisplayName(Utilities.replaceIfNull(operator.getFullName(), sessionCode));
        listener.sendOperatorStartAssistance(data);
    }

    /**
     * Pushes the operator selection screen for this channel onto the activity's fragment stack.
     */
    private void presentAddOperatorsFragment() {
        final ChatChannel channel = this.getChannel();
        if (channel != null) {
            this.pushFragment(OperatorChatChannelOperatorSelectionFragment.getInstance(channel, true));
        }
    }

    private void presentDeleteChannelDialog() {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }

        // The dialog action holds the fragment weakly and stops if it is gone, has no controller
        // or has no channel.
        final WeakReference<OperatorChatChannelInfoFragment> reference = new WeakReference<>(this);
        final Dialogs.Button ok = new Dialogs.Button(context, R.string.general_ok, () -> {
            final OperatorChatChannelInfoFragment that = reference.get();
            if (that == null) {
                return;
            }

            // Controller and channel are resolved before the request so the completion blocks can
            // use them without looking them up again.
            final FragmentStackController controller = that.getController();
            if (controller == null) {
                return;
            }

            final ChatChannel channel = that.getChannel();
            if (channel == null) {
                return;
            }

            // Deletion goes through the manager; on success two fragments are popped from the
            // stack, on failure a toast is shown and the screen stays.
            OperatorCoreManager.getSharedInstance().deleteChatChannel(channel, new Blocks.SimpleCompletion(
                    () -> {
                        Logger.logInfo(this.getLogTag(), "Channel deleted.");
                        that.runOnUiThread(() -> controller.popCount(2));
                    },
                    error -> {
                        Logger.logError(this.getLogTag(), "Failed to delete channel.", error);
                        that.runOnUiThread(() ->
                                Toast.makeText(context, "Failed to delete channel.", Toast.LENGTH_SHORT).show());
                    }));
        });
        final Dialogs.Button cancel = new Dialogs.Button(context, R.string.general_cancel);
        Dialogs.presentAlert(context,
                context.getString(R.string.channel_delete_confirmation),
                null, ok, null, cancel);
    }

    /**
     * Same confirmation flow as deletion, but the channel is left through the network interface's
     * quitChatChannel.
     */
    private void presentQuitChannelDialog() {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }

        final WeakReference<OperatorChatChannelInfoFragment> reference = new WeakReference<>(this);
        final Dialogs.Button ok = new Dialogs.Button(context, R.string.general_ok, () -> {
            final OperatorChatChannelInfoFragment that = reference.get();
            if (that == null) {
                return;
            }

            final FragmentStackController controller = that.getController();
            if (controller == null) {
                return;
            }

            final ChatChannel channel = that.getChannel();
            if (channel == null) {
                return;
            }

            // On success two fragments are popped from the stack on the main thread, the same as
            // after a deletion.
            final Blocks.Block successBlock = () ->
                    that.runOnUiThread(() -> controller.popCount(2));
            final Blocks.FailureBlock failureBlock = error ->
                    runOnUiThread(() -> Toast.makeText(context, "Failed to quit channel.", Toast.LENGTH_SHORT).show());
            OperatorCoreManager.getSharedInstance().getNetworkInterface().quitChatChannel(
                    channel, new Blocks.SimpleCompletion(successBlock, failureBlock));
        });
        final Dialogs.Button cancel = new Dialogs.Button(context, R.string.general_cancel);
        Dialogs.presentAlert(context,
                context.getString(R.string.channel_quit_confirmation),
                null, ok, null, cancel);
    }

    /**
     * Builds a new adapter on every call rather than notifying the old one. It does nothing before
     * onPrepareLayout has found the recycler view.
     */
    private void reloadAdapter() {
        if (this.recyclerView == null) {
            return;
        }

        // The current operator and its admin flag are looked up again on each reload.
        final ChatChannelOperator operator = this.getCurrentOperator();
        final boolean isAdmin = (operator != null && operator.isAdmin());
        final String username = (operator == null ? null : operator.getEmail());

        final WeakReference<OperatorChatChannelInfoFragment> reference = new WeakReference<>(this);
        // The adapter gets the admin flag and email of the current operator, the shared operators
        // list, and three callbacks for kick, admin toggle and starting assistance, each going
        // through a weak reference.
        this.recyclerView.setAdapter(
                new DeleteOperatorAdapter(
                        this.getContext(),
                        isAdmin,
                        true,
                        username,
                        this.operators,
                        (deleteOperator, deleteBlock) -> {
                            final OperatorChatChannelInfoFragment that = reference.get();
                            if (that != null) {
                                that.removeOperator(deleteOperator, deleteBlock);
                            }
                        },
                        (toggleOperator, reloadBlock) -> {
                            final OperatorChatChannelInfoFragment that = reference.get();
                            if (that != null) {
                                that.toggleAdmin(toggleOperator, reloadBlock);
                            }
                        },
                        R.drawable.start_assistance,
                        ((ChatChannelOperator data) -> {
                            final OperatorChatChannelInfoFragment that = reference.get();
                            if (that != null) {
                                that.startAssistance(data);
                            }
                        })
                )
        );
    }

    /**
     * Registers this screen as the host's current active fragment; it expects to be hosted by
     * OperatorActivity, as the cast throws ClassCastException for any other activity.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        OperatorActivity activity = (OperatorActivity) getActivity();
        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }
    }

    /**
     * Does nothing when there is no stack controller.
     */
    private void popFragments(final int numberOfFragments) {
        final FragmentStackController controller = this.getController();
        if (controller != null) {
            controller.popCount(numberOfFragments);
        }
    }

    /**
     * Shows the alert only while resumed, only when channelID matches this screen's channel
     * (null-safe comparison) and only with a context. For example, a deletion notice for channel
     * "B" while channel "A" is shown is ignored.
     */
    private void presentDialogAndPopFragmentIfNeeded(final String channelID, final int messageResID) {
        if (!this.isResumed()) {
            return;
        }

        final ChatChannel channel = this.getChannel();
        if (channel == null || !Utilities.areObjectsEqual(channel.getIdentifier(), channelID)) {
            return;
        }

        final Context context = this.getContext();
        if (context == null) {
            return;
        }

        final WeakReference<OperatorChatChannelInfoFragment> reference =
                new WeakReference<>(this);
        // The alert has a single OK button, which pops two fragments if the fragment is still
        // alive.
        final Dialogs.Button ok = new Dialogs.Button(this.getString(R.string.general_ok), () -> {
            final OperatorChatChannelInfoFragment that = reference.get();
            if (that != null) {
                that.popFragments(2);
            }
        });
        Dialogs.presentAlert(context, this.getString(messageResID), null, ok);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Observer
    ///////////////////////////////////////////////////////////////////////////

    private static class OperatorCoreManagerObserver
            extends OperatorCoreManager.BaseObserver<OperatorChatChannelInfoFragment> {
        /**
         * The owner is passed to the base observer, whose execute runs each handler below with
         * that fragment.
         */
        public OperatorCoreManagerObserver(final OperatorChatChannelInfoFragment owner) {
            super(owner);
        }

        @Override
        public void onChatChannelDeleted(final OperatorCoreManager sender, final String channelID) {
            this.execute(fragment ->
                    fragment.runOnUiThread(() ->
                            fragment.presentDialogAndPopFragmentIfNeeded(channelID,
                                    R.string.channel_delete_notification)));
        }

        @Override
        public void onChatChannelKicked(final OperatorCoreManager sender, final String channelID) {
            this.execute(fragment ->
                    fragment.runOnUiThread(() ->
                            fragment.presentDialogAndPopFragmentIfNeeded(channelID,
                                    R.string.channel_kick_notification)));
        }
    }
}
