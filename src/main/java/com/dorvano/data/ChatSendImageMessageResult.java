/*
 * Pairs a chat message ID with an optional Bitmap thumbnail, both fixed at construction. The
 * thumbnail may be null, so callers must check it before use. No equality, copying or parceling is
 * defined.
 */
package com.dorvano.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.AppObject;

public class ChatSendImageMessageResult extends AppObject
{
	@NonNull private final String _chatMessageID;
	@Nullable private final Bitmap _thumbnail;

	public @NonNull String getChatMessageID()
	{
		return _chatMessageID;
	}

	public @Nullable Bitmap getThumbnail()
	{
		return _thumbnail;
	}

	public ChatSendImageMessageResult(final @NonNull String chatMessageID, final @Nullable Bitmap thumbnail)
	{
		super(false);

		_chatMessageID = chatMessageID;
		_thumbnail = thumbnail;
	}
}
