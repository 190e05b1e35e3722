/*
 * Observer held by the channel info fragment. It turns channel error and notice events, each
 * carrying a channel name, into ExpertCallbackBinder blocks of kinds 6 and 7 passed to v, with the
 * name forwarded unchanged.
 */
package com.dorvano.client.layout.fragments.expert;

import androidx.annotation.NonNull;

import app.dispatch.ExpertCallbackBinder;
import com.dorvano.core.managers.ChatListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ExpertChatObserver extends BaseObserver implements ChatListener {
	public ExpertChatObserver(Object obj) {
		super(obj);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onChannelError(@NonNull String inviteChannelName) {
		v(new ExpertCallbackBinder(inviteChannelName, 6), null);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onChannelNotice(@NonNull String inviteChannelName) {
		v(new ExpertCallbackBinder(inviteChannelName, 7), null);
	}
}
