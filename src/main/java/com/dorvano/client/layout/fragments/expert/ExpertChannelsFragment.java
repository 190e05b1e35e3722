/*
 * Lists the expert's chat channels in two sections, public then private, in a RecyclerView backed
 * by one ChannelSectionAdapter. The list is filled from ExpertCoreManager's current channels when
 * the content view is created and again in i0. i0 also registers an observer and asks the
 * manager's executor to fetch the channel list, and j0 removes that observer. updateChannels
 * rebuilds both sections on every call, and showFragment is the shared way the section listeners
 * push a new screen.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.LogTagSupplier;
import app.chat.expert.IndicatorFragment;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelListSectionAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.CreateChannelSectionAdapter;
import com.dorvano.core.managers.ChannelListFetch;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpertChannelsFragment extends IndicatorFragment {
    /**
     * i0 and j0 each call get(this); the removal matches the registration only if both calls
     * return the same observer.
     */
    private final ParameterizedLazy<ExpertChannelsObserver, ExpertChannelsFragment> observerLazy;

    /**
     * Sorted copy of the last list passed to updateChannels; both sections are filtered from it.
     */
    private final List<ChatChannel> items;
    private final ChannelSectionAdapter sectionAdapter;

    public ExpertChannelsFragment() {
        observerLazy = ParameterizedLazy.newInstance(new CustomerActionBlock(28));
        items = new ArrayList<>();
        sectionAdapter = new ChannelSectionAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.expert_chat_channels_fragment, container, false);

        return view;
    }

    @Override
    public final void W() {
        sectionAdapter.clear();
        super.W();
    }

    @Override
    public final void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(sectionAdapter);
        // Fills the list from what the manager already holds, without waiting for a fetch.
        updateChannels(ExpertCoreManager.getInstance().getChatChannels());
    }

    @Override
    public final void i0() {
        super.i0();
        ExpertCoreManager manager = ExpertCoreManager.getInstance();

        manager.addObserver(observerLazy.get(this));

        // Refreshes from the manager's current list right after registering, before the fetch
        // below starts.
        updateChannels(ExpertCoreManager.getInstance().getChatChannels());

        LogTagSupplier logTag = getLogTag();
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ChannelFailureBlock2(logTag, 1));
        Executor executor = manager.getExecutor();
        // ChannelListFetch runs on the manager's executor; the completion built above is passed
        // both to it and to the SessionCallback.
        executor.execute(new ChannelListFetch(executor, completion, 1), new SessionCallback(completion, 1));
    }

    @Override
    public final void j0() {
        super.j0();
        ExpertCoreManager.getInstance().removeObserver(observerLazy.get(this));
    }

    public final void updateChannels(List channels) {
        items.clear();

        // Sorting a copy leaves the caller's list untouched; the raw List must still hold
        // ChatChannel objects, since they are added to items.
        channels = new ArrayList<>(channels);
        Collections.sort(channels, new SortComparator(4));

        items.addAll(channels);

        final List<ChatChannel> items = this.items;
        final ChannelSectionAdapter sectionAdapter = this.sectionAdapter;

        // Each call discards the old sections and builds new ones with new listeners. For example,
        // channels [P1 public, Q private, P2 public] give a public section with P1 and P2 and a
        // private section with Q, both filtered from the sorted items.
        sectionAdapter.clear();
//        Get company channels.
        final CreateChannelSectionAdapter companyChannelSectionAdapter =
                new CreateChannelSectionAdapter(getString(R.string.channel_section_title),
                        ChatChannel.filterListByPublic(items),
                        new ChannelSectionListener(this)

                );
//        Get private channels.
        final ChannelListSectionAdapter privateChannelSectionAdapter =
                new ChannelListSectionAdapter(getString(R.string.channel_section_private_title),
                        ChatChannel.filterListByPrivate(items),
                        new PrivateSectionListener(this)

                );

        // Add order sets display order: public section first, then private.
        sectionAdapter.addSection(companyChannelSectionAdapter);
        sectionAdapter.addSection(privateChannelSectionAdapter);
        sectionAdapter.notifyChanged();
    }

    public static void showFragment(ExpertChannelsFragment owner, IndicatorFragment fragment) {
        // When castOrNull yields null or the activity has no fragmentStack, nothing is pushed and
        // the fragment is dropped without error.
        ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, owner.p());
        FragmentStackController fragmentStack = (activity != null ? activity.fragmentStack : null);

        if (fragmentStack != null) {
            fragmentStack.pushFragment(fragment);
        }
    }

    @Override
    public final String getTagName() {
        return "ExpertChatChannelsFragment";
    }
}
