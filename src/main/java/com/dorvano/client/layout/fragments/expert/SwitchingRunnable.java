package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;

/**
 * Shows a channel notice on the chat channel fragment. Kind 0 reports channel deletion, kind 2 a
 * kick from the channel, any other kind that the channel can no longer be entered.
 */
public final class SwitchingRunnable implements Runnable {

	public final int kind;
	public final String channelId;
	public final ExpertChatChannelFragment owner;

	public SwitchingRunnable(ExpertChatChannelFragment fragment, String str, int i) {
		this.kind = i;
		this.owner = fragment;
		this.channelId = str;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				owner.showChannelError(R.string.channel_delete_notification, this.channelId);
				return;
			case 2:
				owner.showChannelError(R.string.channel_kick_notification, this.channelId);
				return;
			default:
				owner.showChannelError(R.string.channel_enter_failed, this.channelId);
		}
	}
}
