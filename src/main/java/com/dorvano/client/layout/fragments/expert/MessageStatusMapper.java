/*
 * Moves a chat message to a target status and reports whether anything changed, returning Boolean
 * true only when the state differed. The owner fragment serves only as the log tag source, and
 * messageId appears only in the log line.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.Logger2;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.MessageStatus;
import functions.MessageFilter;

import java.util.Locale;

public final class MessageStatusMapper implements MessageFilter {

	public final ExpertChatRoomFragment owner;
	public final String messageId;
	public final MessageStatus status;

	public MessageStatusMapper(ExpertChatRoomFragment expertChatRoomFragment, MessageStatus messageStatus, String str) {
		this.owner = expertChatRoomFragment;
		this.status = messageStatus;
		this.messageId = str;
	}

	@Override
	public final Object apply(Object obj) {
		ChatMessage2 chatMessage2 = (ChatMessage2) obj;
		boolean z = false;
		// A message already in the target state returns false and writes no log.
		if (chatMessage2.getState() != this.status) {
			chatMessage2.setState(this.status);
			z = true;
			Logger2.logTagged(this.owner, String.format(Locale.US, "Chat room message status updated. [messageID = '%s'; status = '%s']", this.messageId, this.status.value));
		}
		return Boolean.valueOf(z);
	}
}
