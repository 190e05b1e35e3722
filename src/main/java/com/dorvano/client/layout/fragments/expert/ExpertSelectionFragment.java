/*
 * Lets an expert pick operators for a chat channel, either to invite them into the channel given
 * in the arguments or to carry them on to channel creation. The view holds a search field, a next
 * or save button and a list, and i0 runs searchOperators, whose request is answered through
 * ExpertCallbackBlock kinds 0 and 1. showOperators takes a result array, drops existing channel
 * members and the current expert, sorts the rest and rebuilds the adapter. handleNextAction either
 * sends an invite request for the selection or pushes ExpertChatChannelCreateFragment with it. An
 * observer is registered with ExpertCoreManager in g0 and removed in c0.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import helpers.EditTextHelper;
import app.chat.expert.IndicatorFragment;
import app.chat.requests.ExpertNetworkManager;
import requests.InviteOperatorsRequest;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.EditorActionHandler;
import com.dorvano.client.layout.fragments.expert.adapters.OperatorAdapter;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.Expert;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import api.ApiProvider;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;
import dialogs.DialogBuilder;
import dialogs.DialogButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExpertSelectionFragment extends IndicatorFragment {

    private RecyclerView recyclerView;
    private OperatorAdapter operatorAdapter;
    private EditText searchField;
    private TextView nextButton;

    /**
     * The one list shown by every adapter built here; showOperators clears and refills it in place
     * rather than replacing it.
     */
    private final List<ChannelMember> operators = new ArrayList<>();
    /**
     * Built by CustomerActionBlock kind 22 with this fragment as its parameter, and g0 and c0 both
     * fetch it from this same holder, so removal in c0 must get the observer that g0 added.
     */
    private final ParameterizedLazy<ExpertEventObserver, ExpertSelectionFragment> channelListener = ParameterizedLazy.newInstance(new CustomerActionBlock(22));

    @Override
    public final String getFragmentName() {
        return "ExpertChatChannelExpertSelectionFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.expert_chat_channel_expert_selection_fragment, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationVisible(false);

        this.recyclerView = view.findViewById(R.id.recycler_view);

        final Bundle bundle = r();
        this.nextButton = view.findViewById(R.id.tvNext);
        // Save mode is on only when arguments exist and carry modeSave set to true; a missing
        // bundle or key means the add-and-next flow.
        final boolean saveMode = bundle != null && bundle.getBoolean("modeSave");
        this.searchField = view.findViewById(R.id.et_search);
        // The editor listener gets only a weak reference, so it does not keep the fragment
        // reachable.
        final WeakReference<ExpertSelectionFragment> thisFragment = new WeakReference<>(this);
        this.searchField.setOnEditorActionListener(new EditorActionHandler(1, thisFragment));
        // The button text and the click behaviour both follow saveMode, which stays fixed for this
        // view.
        this.nextButton.setText(saveMode ? R.string.general_save : R.string.operator_add_next);
        this.nextButton.setOnClickListener(new ExpertToggleClickListener(this, saveMode));

        // Set layout manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        // Set content.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Starts with the shared operators list, which stays empty until showOperators first fills
        // it.
        this.operatorAdapter = new OperatorAdapter(t(), operators);
        recyclerView.setAdapter(operatorAdapter);

    }

    @Override
    public final void c0() {
        // Removes the observer before the superclass call, the reverse order of g0, which adds it
        // after super.g0().
        ExpertCoreManager.getInstance().removeObserver(channelListener.get(this));
        super.c0();
    }

    @Override
    public final void g0() {
        super.g0();

        ExpertCoreManager.getInstance().addObserver(channelListener.get(this));

        // Check if channel is still accessible in store.
        final ChatChannel currentChannel = getChannel();
        // A missing argument channel gives a null ID, which skips the store lookup.
        final String currentChannelID = currentChannel == null ? null : currentChannel.getIdentifier();
        // Returns early only when the channel is still found in ExpertCoreManager's store;
        // otherwise the error path below runs.
        if (currentChannelID != null) {
            final ChatChannel channelInStore = ExpertCoreManager.getInstance().findChatChannel(currentChannelID);
            if (channelInStore != null) {
                return;
            }
        }
        // With no argument channel, showChannelError finds none and shows nothing; with a channel
        // whose identifier is null, TextUtils.equals(null, null) is true and the dialog does
        // appear.
        showChannelError(R.string.channel_enter_failed, currentChannelID);
    }

    @Override
    public final void i0() {
        super.i0();
        // The operator list is searched again with the current field text every time i0 runs.
        searchOperators();
    }

    /**
     * Returns null when the fragment has no arguments or no "channel" entry.
     */
    public final ChatChannel getChannel() {
        final Bundle bundle = r();
        return bundle != null ? (ChatChannel) bundle.getParcelable("channel") : null;
    }

    public final FragmentStackController getActivityNavigator() {
        final ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, p());
        // Null when p() is not an ExpertActivity, and callers then skip navigation.
        return activity != null ? activity.fragmentStack : null;
    }

    /**
     * Shows a one-button dialog only when M() is true, the argument channel's identifier equals
     * channelID and t() is non-null, so errors for other channels are ignored.
     */
    public final void showChannelError(final int resourceID, final String channelID) {
        if (M()) {
            final ChatChannel currentChannel = getChannel();
            if (currentChannel != null && TextUtils.equals(currentChannel.getIdentifier(), channelID)) {
                final Context context = t();
                if (context != null) {
                    final WeakReference<ExpertSelectionFragment> expertSelectionFragment = new WeakReference<>(this);
                    // The OK button runs WeakActionBlock kind 4, which holds the fragment only
                    // weakly.
                    final DialogButton firstButton = new DialogButton(getString(R.string.general_ok), new WeakActionBlock(expertSelectionFragment, 4));
                    // Only the message and the first button are given; the other arguments are
                    // null or 0.
                    DialogBuilder.show(context, getString(resourceID), null, null, firstButton, null, null, 0, null);
                }
            }
        }
    }

    /**
     * Reads the field text through EditTextHelper and uses the same text in the log line and in
     * the request.
     */
    public final void searchOperators() {
        // Get the search pattern.
        final String searchText = EditTextHelper.getText(this.searchField);

        // Prepare request data.
        final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // ExpertCallbackBlock kinds 0 and 1 fill the first two slots of this search's completion.
        final ExpertCallbackBlock completeBlock = new ExpertCallbackBlock(this, 0);
        final ExpertCallbackBlock failureBlock = new ExpertCallbackBlock(this, 1);
        final Blocks.Completion completion = new Blocks.Completion<>(completeBlock, failureBlock);

        // Perform the search request.
        final ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) apiProvider;
        final LogTagSupplier logTag = expertNetworkManager.getLogTag();
        Logger2.info(logTag, String.format(Locale.US, "Searching for chat channel operators. [pattern = '%s']", searchText));

        // ChatChannelCallback kind 22 carries the pattern, log tag and completion, and the same
        // completion also goes to the ResponseHandler.
        final ChatChannelCallback getMembersRequest = new ChatChannelCallback(searchText, logTag, completion, 22);
        final ResponseHandler responseHandler = new ResponseHandler(1, completion);

        expertNetworkManager.getExecutor().execute(getMembersRequest, responseHandler);
    }

    /**
     * Rebuilds the shown list from a fresh result. Example: results [A, B, C, D], where B is
     * already a channel member and D is the current expert, leave [A, C], which is then sorted
     * with SortComparator kind 1.
     */
    public static void showOperators(final ExpertSelectionFragment fragment, final ChannelMember[] operators) {

        final List<ChannelMember> callOperators = fragment.operators;
        // The shared list is cleared first, so an empty array leaves the list empty.
        callOperators.clear();
        final List<ChannelMember> operatorList = new ArrayList<>(Arrays.asList(operators));
        // Entries are matched to members by ID rather than by object; if two results share an ID,
        // the map keeps the later one.
        final Map<String, ChannelMember> selfOperatorMap = new HashMap<>();
        for (final ChannelMember operator : operatorList) {
            selfOperatorMap.put(operator.getId(), operator);
        }

        // Remove chat channel members.
        final ChatChannel channel = fragment.getChannel();
        if (channel != null) {
            final Set<ChannelMember> members = channel.getMembers();
            if (members != null) {
                for (final ChannelMember member : members) {
                    final ChannelMember self = selfOperatorMap.get(member.getId());
                    if (self != null) {
                        // List.remove takes out the first element equal to the mapped entry, so
                        // each member ID removes at most one result.
                        operatorList.remove(self);
                    }
                }
            }
        }

        // Remove current user if present.
        final Expert expert = PersistenceStore.getDefaultExpert();
        // The current user comes from PersistenceStore.getDefaultExpert, and the entry with that
        // expert's uniqueID is dropped.
        if (expert != null) {
            final ChannelMember self = selfOperatorMap.get(expert.uniqueID);
            if (self != null) {
                operatorList.remove(self);
            }
        }

        // Sort the result
        Collections.sort(operatorList, new SortComparator(1));

        callOperators.addAll(operatorList);
        // A new adapter is built on each result, so selectedItems read later comes from this
        // adapter and not from the one it replaces.
        final OperatorAdapter adapter = new OperatorAdapter(fragment.t(), fragment.operators);
        fragment.operatorAdapter = adapter;
        fragment.recyclerView.setAdapter(adapter);

    }
    /**
     * Acts on the current adapter's selectedItems. In save mode it sends invites for the argument
     * channel; otherwise it pushes the creation screen with the selection.
     */
    public static void handleNextAction(final ExpertSelectionFragment fragment, final boolean saveMode) {

        if (saveMode) {
            final ChatChannel channel = fragment.getChannel();
            // Without an argument channel, the save branch does nothing and no completion handler
            // runs.
            if (channel != null) {

                // Prepare invitation data.
                final Set<Object> userIDs = fragment.operatorAdapter.selectedItems;
                final Set<ChannelInvite> invites = new HashSet<ChannelInvite>(userIDs.size());
                for (final ChannelMember userID : (Set<ChannelMember>) (Set) userIDs) {
                    final ChannelInvite invite = new ChannelInvite();
                    // Each invite starts as not accepted and holds only the member's ID.
                    invite.setAccepted(false);
                    invite.setMemberId(userID.getId());
                    invites.add(invite);
                }

                // Prepare request data.
                final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
                // ExpertCallbackBlock kinds 2 and 3 handle the invite reply, separately from the
                // search's kinds 0 and 1.
                final ExpertCallbackBlock completeBlock = new ExpertCallbackBlock(fragment, 2);
                final ExpertCallbackBlock failureBlock = new ExpertCallbackBlock(fragment, 3);
                final Blocks.Completion completion = new Blocks.Completion(completeBlock, failureBlock);

                // Perform the request.
                final ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) apiProvider;
                final String channelId = channel.getIdentifier();
                // Missing data is reported through the same completion with ErrorCode.MISSING_DATA
                // instead of a request. The channel ID is checked before the selection, so when
                // both are missing only "Missing channelID." is reported.
                if (TextUtils.isEmpty(channelId)) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else if (invites.isEmpty()) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing invites.", null), true);
                } else {
                    final LogTagSupplier logTag = expertNetworkManager.getLogTag();
                    Logger2.info(logTag, String.format(Locale.US, "Inviting chat channel operators. [channelID = '%s']", channelId));

                    // InviteOperatorsRequest kind 0 gets the channel ID, invites, log tag and
                    // completion, and the completion is also given to the ResponseHandler.
                    final InviteOperatorsRequest inviteOperatorsRequest = new InviteOperatorsRequest(channelId, invites, logTag, completion, 0);
                    final ResponseHandler responseHandler = new ResponseHandler(1, completion);

                    expertNetworkManager.getExecutor().execute(inviteOperatorsRequest, responseHandler);
                }
            }
        } else {
            // With no navigator, because p() is not an ExpertActivity, nothing happens.
            final FragmentStackController stack = fragment.getActivityNavigator();
            if (stack != null) {
                final Set<Object> operators = fragment.operatorAdapter.selectedItems;
                final ExpertChatChannelCreateFragment next = new ExpertChatChannelCreateFragment();
                final Bundle bundle = new Bundle();
                // The selection is copied into an ArrayList under "operators", and
                // putParcelableArrayList needs its entries to be Parcelable.
                bundle.putParcelableArrayList("operators", new ArrayList(operators));
                next.K0(bundle);
                stack.pushFragment(next);
            }
        }
    }
}
