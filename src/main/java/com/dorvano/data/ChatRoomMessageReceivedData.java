/*
 * Immutable record of one received chat room message, together with the company name it arrived
 * with and a flag telling whether it should be handled as a notification; all three values are set
 * only in the constructor.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.AppObject;

public class ChatRoomMessageReceivedData extends AppObject
{
	private ChatRoomMessage _chatMessage;
	private String _companyName;
	private boolean _shouldHandleAsNotification;

	public ChatRoomMessage getChatMessage()
	{
		return _chatMessage;
	}
	public String getCompanyName()
	{
		return _companyName;
	}
	public boolean shouldHandleAsNotification() { return _shouldHandleAsNotification; }

	/**
	 * Message and company name are marked non-null, and nothing here checks them.
	 */
	public ChatRoomMessageReceivedData(@NonNull final ChatRoomMessage chatMessage,
		@NonNull final String companyName, final boolean shouldHandleAsNotification)
	{
		super(false);

		_chatMessage = chatMessage;
		_companyName = companyName;
		_shouldHandleAsNotification = shouldHandleAsNotification;
	}
}
