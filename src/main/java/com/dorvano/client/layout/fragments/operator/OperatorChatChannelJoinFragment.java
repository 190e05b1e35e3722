/*
 * Lists chat channels that match a text search and lets the operator join one. A search runs on
 * every onStart with the current field text and whenever the keyboard's search action fires.
 * Results from the network interface replace the contents of the shared channels list, sorted by
 * name, and a new adapter is built on the main thread. Tapping a channel asks for confirmation and
 * sends a join request; success pops this screen, failure shows a snackbar.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.ChannelsAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.logs.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OperatorChatChannelJoinFragment extends Fragment {
    private RecyclerView recyclerView;
    private EditText edSearch;

    /**
     * One list instance, refilled in place by each search and passed to every adapter built by
     * reloadAdapter.
     */
    private List<ChatChannel> channels = new ArrayList<>();

    public static OperatorChatChannelJoinFragment getInstance() {
        return new OperatorChatChannelJoinFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_join_fragment, container, false);
    }

    @Override
    protected void onPrepareLayout(final View view, final Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        this.setVisibilityBottomNavigation(false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        final FrameLayout topPanel = view.findViewById(R.id.flTopPanel);

        this.edSearch = view.findViewById(R.id.et_search);

        final WeakReference<OperatorChatChannelJoinFragment> reference = new WeakReference<>(this);
        // Consumes only the search action (returns true) after hiding the keyboard and searching;
        // other editor actions return false and get default handling.
        this.edSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                final OperatorChatChannelJoinFragment that = reference.get();
                if (that != null) {
                    AppDelegate.hideKeyboard(that.getActivity());
                    that.searchChannels();
                }
                return true;
            }
            return false;
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        this.reloadAdapter();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        OperatorActivity activity = (OperatorActivity)getActivity();
        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }
    }

    private List<ChatChannel> getChannels() {
        return this.channels;
    }

    @Override
    public void onStart() {
        super.onStart();

        this.searchChannels();
    }

    private void searchChannels() {
        // Surrounding whitespace is dropped, so "  ops " is searched as "ops".
        final String pattern = this.edSearch.getText().toString().trim();

        this.searchChannels(pattern);
    }

    /**
     * The response array is copied into a new ArrayList and sorted before it replaces the list
     * contents. On failure the error is only logged, and the previous results stay on screen.
     */
    private void searchChannels(final String pattern) {
        OperatorCoreManager.getSharedInstance().getNetworkInterface().searchChatChannels(
                pattern, true, new Blocks.Completion<>(
                        response -> runOnUiThread(() -> {
                            final List<ChatChannel> channels = this.getChannels();
                            channels.clear();
                            channels.addAll(getSortedChannels(new ArrayList<>(Arrays.asList(response))));
                            this.reloadAdapter();
                        }),
                        error -> Logger.logError(this.getLogTag(), "Failed to search chat channels.", error)));
    }

    /**
     * Sorts the given list in place and returns it; null names compare as "", so they come first,
     * and the order is case-sensitive.
     */
    private static List<ChatChannel> getSortedChannels(final List<ChatChannel> channels) {
        Collections.sort(channels, (c1, c2) ->
                Utilities.replaceIfNull(c1.getName(), "")
                        .compareTo(Utilities.replaceIfNull(c2.getName(), "")));
        return channels;
    }

    /**
     * After confirmation, sends a join request for the chosen channel.
     */
    private void onChatChannelSelected(final ChatChannel channel) {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }

        final Dialogs.Button ok = new Dialogs.Button(context, R.string.general_ok, () ->
                OperatorCoreManager.getSharedInstance().getNetworkInterface().joinChatChannel(
                        channel, new Blocks.SimpleCompletion(
                                () -> runOnUiThread(() -> {
                                    // On success a single fragment is popped, and only when the
                                    // host is an OperatorActivity.
                                    final OperatorActivity activity = Utilities.filterByType(
                                            getActivity(), OperatorActivity.class);
                                    if (activity != null) {
                                        activity.getFragmentStackController().popTopFragment();
                                    }
                                }),
                                error -> runOnUiThread(() -> {
                                    // The snackbar needs a view, so the failure is shown only
                                    // while this fragment still has one.
                                    final View view = getView();
                                    if (view != null) {
                                        Snackbar.make(view, "Failed to join chat channel.", Snackbar.LENGTH_SHORT).show();
                                    }
                                }))));
        final Dialogs.Button cancel = new Dialogs.Button(context, R.string.general_cancel);
        Dialogs.presentAlert(context,
                context.getString(R.string.channel_join_confirmation),
                null, ok, null, cancel);
    }

    /**
     * Replaces the adapter with a new one over the shared channels list; the selection callback
     * holds the fragment weakly and is ignored once it is gone.
     */
    private void reloadAdapter() {
        final WeakReference<OperatorChatChannelJoinFragment> reference = new WeakReference<>(this);
        this.recyclerView.setAdapter(
                new ChannelsAdapter(this.getContext(),
                        this.getChannels(), ((ChatChannel data) -> {
                            final OperatorChatChannelJoinFragment that = reference.get();
                            if (that != null) {
                                that.onChatChannelSelected(data);
                            }
                        })
        ));
    }
}
