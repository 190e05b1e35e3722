/*
 * Carries one deferred UI update, chosen by kind, so callers can build it on any thread and post
 * it to run later, as the room fragment and selection callbacks do through runOnMainThread. Target
 * and payload are cast to the types each kind expects, so a mismatched pair fails with
 * ClassCastException only when run. Kinds 0 to 6 have their own cases; any other value, negative
 * ones included, sets the home screen's sessions.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.LogTagged;
import com.dorvano.client.layout.fragments.expert.adapters.ExpertMessageAdapter;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.persistence.ChatChannelsStore;

import java.util.ArrayList;
import java.util.List;

public final class DeferredExpertAction implements Runnable {

	public final int kind;
	public final LogTagged target;
	public final Object payload;

	public DeferredExpertAction(LogTagged logTagged, Object obj, int i) {
		this.kind = i;
		this.target = logTagged;
		this.payload = obj;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		Object payload = this.payload;
		LogTagged target = this.target;
		switch (kind) {
			case 0:
				ExpertSelectionFragment.showOperators((ExpertSelectionFragment)target, (ChannelMember[])payload);
				return;
			case 1:
				ExpertMessageAdapter adapter = (ExpertMessageAdapter) target;
				ChatMessage message = (ChatMessage) payload;
				// Copies the adapter's list, appends to the copy and sets it back, so the list the
				// adapter already holds is never modified in place; the message is then saved
				// asynchronously with a null callback.
				ArrayList arrayList = new ArrayList(adapter.getMessages());
				arrayList.add(message);
				adapter.setMessages(arrayList);
				ChatChannelsStore.saveMessageAsync(message, null);
				return;
			case 2:
				ExpertChatChannelJoinFragment.showChannels((ExpertChatChannelJoinFragment)target, (com.dorvano.data.ChatChannel[])payload);
				return;
			case 3:
				((ExpertChannelsFragment)target).updateChannels((List)payload);
				return;
			case 4:
				((ExpertChannelsFragment)target).updateChannels(((ExpertCoreManager)payload).getChatChannels());
				return;
			case 5:
				ExpertChatRoomFragment roomFragment = (ExpertChatRoomFragment) target;
				(roomFragment).setOnline(((ChatRoomCustomerUpdate)payload).isActive());
				return;
			case 6:
				ExpertChatRoomsFragment.updateRooms((ExpertChatRoomsFragment)target, (ArrayList)payload);
				return;
			default:
				ExpertHomeFragment2.setSessions((ExpertHomeFragment2) target, (List)payload);
				return;
		}
	}
}
