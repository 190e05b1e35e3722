/*
 * Holds an immutable pair of strings, a chat message ID and a text, both fixed by the constructor
 * and exposed through getters; no equality, copying or parceling is defined for it.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.AppObject;

public class ChatRoomUploadMessageAttachmentResult extends AppObject
{
	@NonNull private final String _chatMessageID;
	@NonNull private final String _text;

	public @NonNull String getChatMessageID()
	{
		return _chatMessageID;
	}

	public @NonNull String getText()
	{
		return _text;
	}

	public ChatRoomUploadMessageAttachmentResult(final @NonNull String chatMessageID, final @NonNull String text)
	{
		super(false);

		_chatMessageID = chatMessageID;
		_text = text;
	}
}
