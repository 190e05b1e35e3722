/*
 * Tells the selection fragment about a channel, naming the stored channel: kind 0 shows the kick
 * notice and any other kind shows the deletion notice.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;

public final class ExpertChannelNotifier implements Runnable {

	public final int kind;
	public final String channelName;
	public final ExpertSelectionFragment owner;

	public ExpertChannelNotifier(ExpertSelectionFragment expertSelectionFragment, String str, int i) {
		this.kind = i;
		this.owner = expertSelectionFragment;
		this.channelName = str;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				owner.showChannelError(R.string.channel_kick_notification, this.channelName);
				return;
			default:
				owner.showChannelError(R.string.channel_delete_notification, this.channelName);
		}
	}
}
