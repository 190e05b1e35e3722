/*
 * Screen for creating a group chat channel from a typed name and a list of operators passed in the
 * fragment arguments. onViewCreated attaches listeners to the create button and to the name
 * field's editor action and text changes, and fills the list from the operators argument.
 * updateCreateButton enables the button only for a non-blank name. createChannel builds a
 * non-direct ChatChannel from the trimmed name, turns the listed operators into one invite per
 * user id, and runs the creation on the expert core manager's executor with a single completion
 * handler for both outcomes.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.expert.IndicatorFragment;
import app.dispatch.ViewActionRouter;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.EditorActionHandler;
import com.dorvano.client.layout.fragments.expert.adapters.CurrentUserRemovableAdapter;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ChatChannelBlock;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.roots.BaseActivity;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ExpertChatChannelCreateFragment extends IndicatorFragment  {
    /**
     * Holds the operators shown in the list; createChannel reads its items as the channel members.
     */
    private CurrentUserRemovableAdapter operatorAdapter;

    @Override
    public final String getTagName() {
        return "ExpertChatChannelCreateFragment";
    }
    private RecyclerView recyclerView;
    private TextView createButton;
    private EditText channelNameInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_create_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationVisible(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        createButton = (TextView) view.findViewById(R.id.tvCreate);
        createButton.setOnClickListener(new ExpertClickListener(0, ExpertChatChannelCreateFragment.this));
        channelNameInput = (EditText) view.findViewById(R.id.et_my_channel);
        channelNameInput.setOnEditorActionListener(new EditorActionHandler(3, ExpertChatChannelCreateFragment.this));
        TextWatcher watcher = new ChannelNameWatcher(ExpertChatChannelCreateFragment.this);
        channelNameInput.addTextChangedListener(watcher);

        // Without arguments, or without an operators list in them, the adapter receives null as
        // its list.
        Bundle args = r();
        ArrayList operators = null;
        if (args != null) {
            operators = args.getParcelableArrayList("operators");
        }

        operatorAdapter = new CurrentUserRemovableAdapter(
                t(),
                true,
                false,
                null,
                operators,
                new CustomerActionBlock(20),
                null,
                null,
                null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        // Not fixed-size, since the list's contents can change while the screen is open.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(operatorAdapter);
    }

    /**
     * The done key on the name field only closes the keyboard; the channel is created from the
     * create button.
     */
    public final void onEditorDone() {
        BaseActivity activity = Utilities.castOrNull(BaseActivity.class, getActivity());
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    /**
     * The trimmed name decides both the enabled state and the background color; for example "  "
     * trims to empty and disables the button, while " Ops " enables it. It reads the views, so
     * onViewCreated must have run first.
     */
    public static void updateCreateButton(ExpertChatChannelCreateFragment fragment) {
        String trimmed = fragment.channelNameInput.getText().toString().trim();
        boolean isEnabled = !TextUtils.isEmpty(trimmed);

        fragment.createButton.setBackgroundColor(fragment.z().getColor(isEnabled ? R.color.ActyYellowButton : R.color.ActyLightGray, null));
        fragment.createButton.setEnabled(isEnabled);
    }

    public static void createChannel(ExpertChatChannelCreateFragment fragment) {
        // The name is not rechecked here; whatever the field holds, trimmed, is sent.
        ChatChannel newChannel = new ChatChannel();
        newChannel.setName(fragment.channelNameInput.getText().toString().trim());
        newChannel.setDirect(false);

        Collection members = fragment.operatorAdapter.items;
        // Members keyed by user id, so each one is invited once.
        HashMap memberMap = new HashMap<>();
        for (Object member : members) {
            // A later member with the same user id replaces the earlier one, so the map keeps the
            // last occurrence.
            memberMap.put(((ChannelMember) member).getUserId(), member);
        }

        ArrayList<ChannelInvite> invites = new ArrayList<>();
        // Every invite is created as a non-admin, and HashMap order means invites need not follow
        // the list order.
        for (ChannelMember member : (Collection<ChannelMember>) memberMap.values()) {
            ChannelInvite invite = new ChannelInvite();
            invite.setAdmin(false);
            invite.setUserId(member.getUserId());
            invites.add(invite);
        }

        AppLifecycleManager manager = ExpertCoreManager.getInstance();
        // Both callbacks get the fragment, and only the first also gets the member map.
        Blocks.Completion completionHandler = new Blocks.Completion<>(
                new ExpertSessionCallback(fragment, memberMap),
                new ViewActionRouter(24, fragment)
        );
        // The same executor is passed into ChatChannelBlock and also runs it.
        Executor executor = manager.getExecutor();
        // The failure path goes through ResponseHandler into the same completion handler.
        executor.execute(new ChatChannelBlock(newChannel, invites, executor, completionHandler, 4),
                new ResponseHandler(1, completionHandler));
    }
}
