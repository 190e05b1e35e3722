/*
 * Shows a chat channel's details and member list to the signed-in expert and sets up the actions
 * only an owner may use. The channel comes from the "channel" parcelable in the fragment
 * arguments. onViewCreated copies and sorts its members, finds the current expert among them, and
 * builds the list and buttons from that member's owner flag. While the fragment is resumed its
 * observer is registered with the expert core manager, and each resume also checks that the
 * channel still exists, showing an error dialog if it does not.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.expert.IndicatorFragment;
import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.client.layout.fragments.expert.adapters.CurrentUserRemovableAdapter;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;
import dialogs.DialogBuilder;
import dialogs.DialogButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExpertChatChannelInfoFragment extends IndicatorFragment {

	private RecyclerView recyclerView;
	private TextView addOperatorView;
	private TextView deleteView;
	private TextView quitView;
	/**
	 * Local copy of the channel's members, refilled on each onViewCreated; the adapter receives
	 * this same list object, and findCurrentMember searches it.
	 */
	private final List<ChannelMember> channelMembers = new ArrayList();
	/**
	 * Holds the ExpertChatObserver for this fragment, built through CustomerActionBlock(26);
	 * onResume and onPause reach the observer only through this holder when adding and removing
	 * it.
	 */
	private final ParameterizedLazy<ExpertChatObserver, ExpertChatChannelInfoFragment> observerLazy = ParameterizedLazy.create(new CustomerActionBlock(26));

	@Nullable
	@Override
	public final String getTagName() {
		return "ExpertChatChannelInfoFragment";
	}

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		return layoutInflater.inflate(R.layout.expert_chat_channel_info_fragment, viewGroup, false);
	}

	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
		Collection<ChannelMember> memberArrayList;
		super.onViewCreated(view, bundle);
		setOptionsMenuEnabled(false);
		this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		this.addOperatorView = (TextView) view.findViewById(R.id.tvAddOperator);
		TextView textView = (TextView) view.findViewById(R.id.et_search);
		// Clearing first keeps a recreated view from adding the members a second time.
		this.channelMembers.clear();
		List<ChannelMember> list = this.channelMembers;
		ChatChannel chatChannel2 = getChannel();
		if (chatChannel2 != null) {
			memberArrayList = chatChannel2.getMembers();
		} else {
			memberArrayList = null;
		}
		// A missing channel or a null member collection leaves the list empty instead of making
		// addAll throw.
		if (memberArrayList == null) {
			memberArrayList = new ArrayList();
		}
		list.addAll(memberArrayList);
		// Sorting happens before findCurrentMember and the adapter read the list, so the order
		// shown is the comparator's.
		Collections.sort(this.channelMembers, new SortComparator(2));
		ChatChannel chatChannel3 = getChannel();
		// Without a channel, or when the signed-in expert is not among the members, only the title
		// may be set: no adapter and no click listeners are attached.
		if (chatChannel3 != null) {
			textView.setText(chatChannel3.getName());
			ChannelMember currentMember2 = findCurrentMember();
			if (currentMember2 != null) {
				WeakReference weakReference = new WeakReference(this);
				// Only the channel owner can add operators; for anyone else the button is hidden
				// with GONE, so it also takes no layout space.
				if (currentMember2.isOwner()) {
					this.addOperatorView.setOnClickListener(new ChatRoomClickListener(weakReference, 22));
				} else {
					this.addOperatorView.setVisibility(View.GONE);
				}
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
				this.recyclerView.setHasFixedSize(false);
				this.recyclerView.setLayoutManager(linearLayoutManager);
				this.recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this.recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
				RecyclerView recyclerView = this.recyclerView;
				if (recyclerView != null) {
					ChannelMember currentMember3 = findCurrentMember();
					// The handlers reach the fragment only through WeakReference, so callbacks
					// held by the adapter do not keep the fragment from being collected.
					recyclerView.setAdapter(new CurrentUserRemovableAdapter(getContext(), currentMember3 != null && currentMember3.isOwner(), true, currentMember3 != null ? currentMember3.getId() : null, (List) this.channelMembers, new CustomerCallbackHandler(new WeakReference(this), 6), new CustomerCallbackHandler(new WeakReference(this), 4), R.drawable.start_assistance, new CustomerCallbackHandler(new WeakReference(this), 5)));
				}
				this.deleteView = (TextView) view.findViewById(R.id.tvDelete);
				// Delete follows the same owner-only rule as add-operator, while quit below is
				// wired for every member.
				if (currentMember2.isOwner()) {
					this.deleteView.setOnClickListener(new ChatRoomClickListener(weakReference, 23));
				} else {
					this.deleteView.setVisibility(View.GONE);
				}
				this.quitView = (TextView) view.findViewById(R.id.tvQuit);
				this.quitView.setOnClickListener(new ChatRoomClickListener(weakReference, 24));
			}
		}
	}

	@Override
	public final void onPause() {
		// Pairs with the registration in onResume, so the observer is registered only between
		// resume and pause.
		ExpertCoreManager.getInstance().removeObserver(this.observerLazy.get(this));
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		ExpertCoreManager.getInstance().addObserver(this.observerLazy.get(this));
		ChatChannel chatChannel = getChannel();
		String strV = chatChannel == null ? null : chatChannel.getIdentifier();
		// With no channel argument a null identifier is looked up, but showChannelError then
		// returns early because it finds no channel, so no dialog appears.
		if (ExpertCoreManager.getInstance().findChatChannel(strV) == null) {
			showChannelError(R.string.channel_enter_failed, strV);
		}
	}

	@Nullable
	public final ChatChannel getChannel() {
		// Reads the arguments on each call instead of caching them; it returns null when the
		// fragment has no arguments.
		Bundle bundleR = getArguments();
		if (bundleR != null) {
			return (ChatChannel) bundleR.getParcelable("channel");
		}
		return null;
	}

	@Nullable
	public final FragmentStackController getNavigator() {
		// Returns the host ExpertActivity's fragmentStack, or null when the cast helper gives
		// null.
		Object activity = Utilities.safeCast(ExpertActivity.class, getActivity());
		if (activity != null) {
			return ((ExpertActivity) activity).fragmentStack;
		}
		return null;
	}

	@Nullable
	public final ChannelMember findCurrentMember() {
		// Compares each member id with the stored default expert's uniqueID. It returns null when
		// no expert is stored or none matches, and the first match in sorted order wins if ids
		// repeat.
		Expert defaultExpert = PersistenceStore.getDefaultExpert();
		if (defaultExpert == null) {
			return null;
		}
		for (ChannelMember member : this.channelMembers) {
			if (member.getId().equals(defaultExpert.uniqueID)) {
				return member;
			}
		}
		return null;
	}

	public final void showChannelError(@StringRes int i, @Nullable String str) {
		// Acts only while attached, and only for this fragment's own channel: no channel, or an
		// identifier different from str, is ignored, so errors about other channels open no dialog
		// here. The single OK button holds the fragment through a WeakReference.
		if (isAdded()) {
			ChatChannel channel = getChannel();
			if (channel == null || !Utilities.areObjectsEqual(channel.getIdentifier(), str)) {
				return;
			}
			Context contextT = getContext();
			if (contextT != null) {
				WeakReference weakReference = new WeakReference(this);
				DialogBuilder.show(contextT, getString(i), null, null, new DialogButton(getString(R.string.general_ok), new WeakActionBlock(weakReference, 6)), null, null, 0, null);
			}
		}
	}

}
