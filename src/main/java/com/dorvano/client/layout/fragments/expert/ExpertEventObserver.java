/*
 * Receives the same two chat listener events as ExpertChatObserver, but turns them into
 * ExpertCallbackBinder blocks of kinds 1 and 2. The binder's kind, not the event, separates the
 * handling here from that class; the channel name is forwarded unchanged.
 */
package com.dorvano.client.layout.fragments.expert;

import androidx.annotation.NonNull;

import app.dispatch.ExpertCallbackBinder;
import com.dorvano.core.managers.ChatListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ExpertEventObserver extends BaseObserver implements ChatListener {
	public ExpertEventObserver(Object obj) {
		super(obj);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onChannelError(@NonNull String inviteChannelName) {
		v(new ExpertCallbackBinder(inviteChannelName, 1), null);
	}

	@Override // com.dorvano.core.managers.ChatListener
	public final void onChannelNotice(@NonNull String inviteChannelName) {
		v(new ExpertCallbackBinder(inviteChannelName, 2), null);
	}
}
