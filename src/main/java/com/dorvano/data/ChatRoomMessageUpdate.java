/*
 * Pairs a chat message ID with the MessageStatus it should now have; both are required and fixed
 * at construction.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.AppObject;

public class ChatRoomMessageUpdate extends AppObject
{
	private String _chatMessageID;
	private MessageStatus _status;

	public String getChatMessageID()
	{
		return _chatMessageID;
	}
	public MessageStatus getStatus()
	{
		return _status;
	}

	public ChatRoomMessageUpdate(@NonNull final String chatMessageID, @NonNull final MessageStatus status)
	{
		super(false);

		_chatMessageID = chatMessageID;
		_status = status;
	}
}
