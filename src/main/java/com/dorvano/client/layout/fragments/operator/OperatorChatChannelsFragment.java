/*
 * Shows the operator's chat channels in two sections, public and private, each opening the
 * channel's screen when tapped. Each section also has its own action: joining a public channel, or
 * starting a new private one through operator selection in create mode. Channels come from the
 * shared core manager's cached list, copied and sorted by name into a local list before both
 * sections are rebuilt. On start the fragment registers an observer, shows the cached list and
 * asks the manager to refresh. Change and update notifications then rebuild the sections on the UI
 * thread until the observer is removed on stop.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.sections.PrivateChannelsSection;
import com.dorvano.client.layout.fragments.operator.adapters.sections.PublicChannelsSection;
import com.dorvano.client.layout.fragments.operator.adapters.sections.SectionedRecyclerViewAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperatorChatChannelsFragment extends Fragment
{
    /**
     * Holds the sorted copy that both sections are filtered from. It is cleared and refilled on
     * each reload, never replaced.
     */
    private List<ChatChannel> _channels = new ArrayList<>();
    private ParameterizedLazy<OperatorCoreManagerObserver, OperatorChatChannelsFragment> _operatorCoreManagerObserver =
            ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);

    @NonNull
    private SectionedRecyclerViewAdapter _sectionAdapter = new SectionedRecyclerViewAdapter();

    public OperatorCoreManagerObserver getOperatorCoreManagerObserver()
    {
        return  _operatorCoreManagerObserver.get(this);
    }

    @NonNull
    private List<ChatChannel> getChannels()
    {
        return _channels;
    }

    @NonNull
    private SectionedRecyclerViewAdapter getSectionAdapter()
    {
        return _sectionAdapter;
    }

    @NonNull
    public static OperatorChatChannelsFragment getInstance()
    {
        return new OperatorChatChannelsFragment();
    }

    public OperatorChatChannelsFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.expert_chat_channels_fragment, container, false);
    }

    @Override
    protected void onPrepareLayout(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onPrepareLayout(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(getSectionAdapter());

        // Fills the list from the manager's cache as soon as the view exists. onStart reloads
        // again and also requests a network refresh.
        reloadChannels();
    }

    @Override
    public void onDestroyView() 
    {
        getSectionAdapter().removeAllSections();

        super.onDestroyView();
    }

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
     * Does nothing when the host activity is not an OperatorActivity and no controller is
     * available.
     */
    private void pushFragment(@NonNull Fragment fragment)
    {
        FragmentStackController controller = getController();
        if (controller != null)
        {
            controller.pushFragment(fragment);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        // The observer is added before the refresh request, so a change reported by that refresh
        // reaches this fragment. It is removed in onStop, so updates are only applied while
        // started.
        operatorCoreManager.addObserver(getOperatorCoreManagerObserver());
        reloadChannels();
        final String logTag = getLogTag();
        // Only failures are handled here, by logging. Successful results come back through the
        // observer's change callback.
        operatorCoreManager.updateChatChannels(new Blocks.SimpleCompletion(error ->
                Logger.logError(logTag, "Failed to update chat channels.", error)));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        OperatorCoreManager.getSharedInstance().removeObserver(getOperatorCoreManagerObserver());
    }

    private void reloadChannels()
    {
        reloadChannels(OperatorCoreManager.getSharedInstance().getChatChannels());
    }

    /**
     * Copies the incoming list before sorting, so the manager's list is never reordered. The local
     * list is then replaced and both sections rebuilt.
     */
    private void reloadChannels(@NonNull List<ChatChannel> updatedChannels)
    {
        List<ChatChannel> chatChannels = getChannels();
        chatChannels.clear();
        chatChannels.addAll(getSortedChannels(new ArrayList<>(updatedChannels)));
        reloadSections();
    }

    /**
     * Drops and recreates both sections each time. filterListByPublic and filterListByPrivate
     * split the already sorted list, and a full data-set change is announced afterwards.
     */
    private void reloadSections()
    {
        List<ChatChannel> channels = getChannels();

        SectionedRecyclerViewAdapter sectionAdapter = getSectionAdapter();
        sectionAdapter.removeAllSections();
        sectionAdapter.addSection(new PublicChannelsSection(
                getString(R.string.channel_section_title),
                ChatChannel.filterListByPublic(channels),
                new PublicChannelsSection.ChannelClickListener()
                {
                    @Override
                    public void onChannelClick(int position, @NonNull ChatChannel channel)
                    {
                        pushFragment(OperatorChatChannelFragment.getInstance(channel));
                    }

                    @Override
                    public void onJoinNewClick()
                    {
                        pushFragment(OperatorChatChannelJoinFragment.getInstance());
                    }
                }));
        sectionAdapter.addSection(new PrivateChannelsSection(
                getString(R.string.channel_section_private_title),
                ChatChannel.filterListByPrivate(channels),
                new PrivateChannelsSection.PrivateChannelClickListener()
                {
                    @Override
                    public void onChannelClick(int position, @NonNull ChatChannel channel)
                    {
                        pushFragment(OperatorChatChannelFragment.getInstance(channel));
                    }

                    @Override
                    public void onCreateNewClick()
                    {
                        // Opens selection with no channel and save mode off, so the chosen
                        // operators go on to the create screen.
                        pushFragment(OperatorChatChannelOperatorSelectionFragment.getInstance(null, false));
                    }
                }));
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place and returns the same list. A null name counts as an empty
     * string, so names null, "b" and "A" end up in the order null, "A", "b", because comparison is
     * case-sensitive.
     */
    private static List<ChatChannel> getSortedChannels(@NonNull List<ChatChannel> channels)
    {
        Collections.sort(channels, (lhs, rhs) ->
                Utilities.<String>replaceIfNull(lhs.getName(), "")
                        .compareTo(Utilities.<String>replaceIfNull(rhs.getName(), "")));
        return channels;
    }

    /**
     * Marks this fragment as the activity's current active fragment when it is attached.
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

    private static class OperatorCoreManagerObserver extends OperatorCoreManager.BaseObserver<OperatorChatChannelsFragment>
    {
        public OperatorCoreManagerObserver(OperatorChatChannelsFragment owner)
        {
            super(owner);
        }

        /**
         * Uses the new list carried by the event, posted to the UI thread because the callback may
         * come from another thread.
         */
        @Override
        public void onChatChannelsChanged(OperatorCoreManager sender, List<ChatChannel> newChatChannels, List<ChatChannel> oldChatChannels)
        {
            execute(fragment -> fragment.runOnUiThread(() -> fragment.reloadChannels(newChatChannels)));
        }

        /**
         * A single updated channel still triggers a full reload from the manager's current list,
         * so names and sections stay consistent.
         */
        @Override
        public void onChatChannelUpdated(OperatorCoreManager sender, ChatChannel chatChannel)
        {
            execute(fragment -> fragment.runOnUiThread(() ->
                    fragment.reloadChannels(sender.getChatChannels())));
        }
    }
}
