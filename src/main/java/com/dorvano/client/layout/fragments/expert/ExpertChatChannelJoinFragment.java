/*
 * Shows a searchable list of chat channels an expert can join. Setting up the view wires the
 * search field to an editor action handler and gives the list an adapter over the shared channels
 * list. i0 then starts a search, which logs the search text and submits a channel request to the
 * network manager's executor, with a completion built from two ChannelSearchCallback instances.
 * showChannels refills the shared list in sorted order and installs a fresh adapter. Both methods
 * read views assigned in onViewCreated, so they rely on it having run first.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.client.layout.fragments.customer.EditorActionHandler;
import com.dorvano.client.layout.fragments.expert.adapters.JoinableChannelAdapter;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import app.chat.expert.IndicatorFragment;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import api.ApiProvider;
import helpers.EditTextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpertChatChannelJoinFragment extends IndicatorFragment {

    /**
     * Final and shared by reference with every adapter, so showChannels changes its contents in
     * place rather than replacing it.
     */
    private final List<ChatChannel> channels = new ArrayList<>();
    private RecyclerView recyclerView;
    private EditText searchField;

    @Override
    public final String getFragmentName() {
        return "ExpertChatChannelJoinFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
	    return layoutInflater.inflate(R.layout.expert_chat_channel_join_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationVisible(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        searchField = view.findViewById(R.id.et_search);
        // The weak reference lets the handler reach the fragment without keeping it from being
        // garbage collected.
        searchField.setOnEditorActionListener(new EditorActionHandler(2, new WeakReference<>(this)));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        // Not fixed size, since each search can change how many rows the list holds.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(new JoinableChannelAdapter(t(),
                channels, new CustomerCallbackHandler(new WeakReference<>(this), 7)));
    }

    /**
     * Initiates a chat channel search request.
     */
    @Override
    public final void i0() {
        super.i0();

        searchChannels();
    }

    /**
     * Searches for chat channels matching the text of the search field.
     */
    public final void searchChannels() {
        final String pattern = EditTextHelper.getText(searchField);
        // Both casts assume the core manager's network manager is an ExpertNetworkManager; any
        // other runtime type throws ClassCastException.
        final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // The mode 0 and mode 1 callbacks differ only on failure: mode 1 just logs, while mode 0
        // schedules a join channel task.
        final Blocks.Completion completion = new Blocks.Completion<>(new ChannelSearchCallback(this, 0),
                new ChannelSearchCallback(this, 1));
        final ExpertNetworkManager manager = (ExpertNetworkManager) provider;
        final LogTagSupplier logTag = manager.getLogTag();
        Logger2.logInfo(logTag, "Searching for chat channels. [pattern = '" + pattern + "']");
        // The same completion goes to both the request and the response handler.
        manager.getExecutor().execute(new ChatChannelCallback(pattern, logTag, completion, 21),
                new ResponseHandler(1, completion));
    }

    // Replaces the shown channels with the sorted results and rebuilds the adapter.
    public static void showChannels(final ExpertChatChannelJoinFragment emitter, final ChatChannel[] channels) {
        // Clearing first makes each result set replace the previous one; an empty array leaves the
        // list empty.
        emitter.channels.clear();
        // Copying out of Arrays.asList keeps the sort from reordering the caller's array, because
        // that view writes through to the array.
        final List<ChatChannel> list = new ArrayList<>(Arrays.asList(channels));
        Collections.sort(list, new SortComparator(3));
		emitter.channels.addAll(list);

        // A new adapter is set over the refilled list instead of notifying the existing one.
        emitter.recyclerView.setAdapter(new JoinableChannelAdapter(emitter.t(),
                emitter.channels, new CustomerCallbackHandler(new WeakReference<>(emitter), 7)));
	}
}
