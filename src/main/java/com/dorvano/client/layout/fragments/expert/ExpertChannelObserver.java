/*
 * Observer around a chat-room fragment, created by ExpertCallbackRouter.j for every kind but 0,
 * that turns chat listener events into blocks passed to v. A channel change becomes a
 * ChannelEventHandler of kind 0, which acts only when the update's room id matches the fragment's
 * customer code; a member update becomes a ViewActionRouter of kind 27.
 */
package com.dorvano.client.layout.fragments.expert;

import androidx.annotation.NonNull;

import app.dispatch.ViewActionRouter;
import com.dorvano.core.managers.ChatListener;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.NamedValue;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ExpertChannelObserver extends BaseObserver implements ChatListener {
	public ExpertChannelObserver(Object obj) {
		super(obj);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onChannelChanged(@NonNull ChatRoomCustomerUpdate chatRoomCustomerUpdate) {
		v(new ChannelEventHandler(chatRoomCustomerUpdate, 0), null);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onMemberUpdated(@NonNull NamedValue namedValue) {
		v(new ViewActionRouter(27, namedValue), null);
	}
}
