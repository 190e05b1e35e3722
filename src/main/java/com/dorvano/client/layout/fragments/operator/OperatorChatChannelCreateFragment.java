/*
 * Screen for naming a new private chat channel and creating it with a preset list of operators as
 * invitees. getInstance packs the operators into the fragment arguments, and onPrepareLayout reads
 * them back into the adapter. It also wires the name field so each edit re-checks whether creation
 * is allowed. createChannel builds the channel and one non-admin invite per distinct email and
 * passes them to OperatorCoreManager. On success it pops two fragments from the OperatorActivity
 * stack and pushes the new channel's screen; on failure it logs and shows a snackbar.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.DeleteOperatorAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.logs.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperatorChatChannelCreateFragment extends Fragment {

    private DeleteOperatorAdapter adapter;
    private RecyclerView recyclerView;
    private TextView tvCreate;
    private EditText edChannel;

    /**
     * The set is copied into an ArrayList because a Bundle stores parcelable lists, not sets, so
     * the list order is whatever order the set iterates in.
     */
    public static OperatorChatChannelCreateFragment getInstance(Set<ChatChannelOperator> operators){
        OperatorChatChannelCreateFragment fragment = new OperatorChatChannelCreateFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("operators", new ArrayList<>(operators));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_create_fragment,container,false);
    }

    @Override
    protected void onPrepareLayout(View view, @Nullable Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);
        setVisibilityBottomNavigation(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvCreate=view.findViewById(R.id.tvCreate);
        tvCreate.setOnClickListener(v->createChannel());
        edChannel=view.findViewById(R.id.et_my_channel);
        edChannel.setOnEditorActionListener((v, actionId, event) -> {
            //when action id is 6 that means done
            if (actionId == 6) {
                AppDelegate.hideKeyboard(getActivity());
                return true;
            }
            //false sends the enter to others
            return false;
        });
        edChannel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        Bundle arguments = getArguments();
        // With no arguments the adapter receives a null operator list.
        ArrayList<ChatChannelOperator> operators = arguments == null ? null : arguments.getParcelableArrayList("operators");

        // The item callback only runs the supplied onComplete at once and does no other work.
        adapter = new DeleteOperatorAdapter(getContext(), true, false,
                null, operators, (item, onComplete) -> {
            onComplete.execute();
        }, null, null, null);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

    }
    private String getEdChannelText() {
        return edChannel.getText().toString().trim();
    }

    /**
     * Runs on every text change, so the button's colour and enabled state always track the current
     * field contents.
     */
    private void updateButtonState() {
        // Because the text is trimmed, whitespace-only input such as "   " counts as empty and
        // disables the button with the grey colour.
        boolean isValid = !TextUtils.isEmpty(getEdChannelText());
        tvCreate.setBackgroundColor(ResourcesCompat.getColor
                (getResources(), isValid ? R.color.ActyYellowButton : R.color.ActyLightGray, null));
        tvCreate.setEnabled(isValid);
    }
    private void createChannel() {
        ChatChannel chatChannel = new ChatChannel();
        chatChannel.setName(getEdChannelText());
        chatChannel.setPublic(false);
        // Keying by email collapses adapter entries that share an email into one map entry, so
        // each address gets at most one invitation. The same map is reused by the success callback
        // below.
        Map<String, ChatChannelOperator> operatorsMap = Utilities.getAsMap(adapter.items, ChatChannelOperator::getEmail);
        List<ChatChannelInviteOrUpdate> invitations = new ArrayList<>();
        for (ChatChannelOperator co : operatorsMap.values()) {
            invitations.add(newInviteForOperator(co));
        }
        // The success branch receives the created channel plus a map of per-email exceptions from
        // the server.
        final Blocks.Completion<ChatChannelCreatedData> completion = new Blocks.Completion<>(ccc -> {
            ChatChannel channel = ccc.getChannel();
            // A null exceptions map becomes an empty map, so no operator is dropped. Each email
            // listed in it is removed, leaving the channel's operator set holding only the
            // operators whose invites raised no exception.
            Map<String, ?> exceptionsMap = Utilities.replaceIfNull(ccc.getExceptions(), HashMap::new);
            for (String email : exceptionsMap.keySet()) {
                operatorsMap.remove(email);
            }
            channel.setOperators(new HashSet<>(operatorsMap.values()));
            // Two pops unwind this screen and the one beneath it before the new channel screen is
            // pushed on top.
            popFragment();
            popFragment();
            pushFragment(OperatorChatChannelFragment.getInstance(channel));
        }, e -> {
            Logger.logError(getLogTag(), "Failed to create chat channel.", e);
            // The failure may be delivered off the main thread, so the snackbar is posted through
            // runOnUiThread. The null view check skips it when the view has already been
            // destroyed.
            runOnUiThread(() -> {
                View v = getView();
                if (v != null) {
                    Snackbar snackbar = Snackbar.make(v, "Failed to create chat channel.", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            });
        });
        OperatorCoreManager.getSharedInstance().createChatChannel(chatChannel, invitations, completion);
    }

    /**
     * Every invite built here is non-admin and identifies the operator only by email.
     */
    private ChatChannelInviteOrUpdate newInviteForOperator(ChatChannelOperator co) {
        ChatChannelInviteOrUpdate invite = new ChatChannelInviteOrUpdate();
        invite.setAdmin(false);
        invite.setOperatorEmail(co.getEmail());
        return invite;
    }

    /**
     * Returns null when the host is any other activity, which makes popFragment and pushFragment
     * do nothing.
     */
    private FragmentStackController getController() {
        FragmentActivity activity = getActivity();
        return activity instanceof OperatorActivity ? ((OperatorActivity) activity).getFragmentStackController() : null;
    }

    private void popFragment() {
        FragmentStackController controller = getController();
        if (controller != null) {
            controller.popTopFragment();
        }
    }

    private void pushFragment(Fragment fragment) {
        FragmentStackController controller = getController();
        if (controller != null) {
            controller.pushFragment(fragment);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts without a check, so this fragment must be hosted by an OperatorActivity or
        // onAttach throws ClassCastException. It then registers itself as the activity's current
        // active fragment.
        OperatorActivity activity = (OperatorActivity) getActivity();
        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }
    }
}
