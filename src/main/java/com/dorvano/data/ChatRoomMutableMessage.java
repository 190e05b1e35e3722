/*
 * Builds and adjusts operator-side chat messages on top of ChatMessage2. Three static factories
 * create image, text and writing messages from content bytes. The language setters convert a
 * CountryLanguage into a LanguageTag before handing it to the parent. The Parcelable CREATOR
 * rebuilds instances as this subclass.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.jackfelle.jfkit.utilities.Utilities;

/**
 * The operator form of the mutable message: ChatMessage2's setters plus the names the operator code
 * calls. Text-related values are changed by rewriting the JSON content, so the stored bytes remain
 * what every getter reads.
 */
public class ChatRoomMutableMessage extends ChatMessage2
{
	public void setTextLanguage(final CountryLanguage textLanguage)
	{
		// A null language is passed on as null; otherwise the language's toString() form is
		// parsed, so that form must be one LanguageTag.parse accepts.
		setTranslationFrom(textLanguage == null ? null : LanguageTag.parse(textLanguage.toString()));
	}

	public void setTranslatedTextLanguage(final CountryLanguage translatedTextLanguage)
	{
		setTranslationTo(translatedTextLanguage == null ? null : LanguageTag.parse(translatedTextLanguage.toString()));
	}

	public void setNeedsUpdateStatusOnServer(final boolean needsUpdateStatusOnServer)
	{
		this.needsUpdateStatusOnServer = needsUpdateStatusOnServer;
	}

	public void setRecipient(@NonNull final String recipient)
	{
		this.recipient = recipient;
	}

	public static ChatRoomMutableMessage newImageMessage(final Bitmap image)
	{
		final ChatRoomMutableMessage message = new ChatRoomMutableMessage(createImageContent(image).getData(), MessageType.IMAGE);
		// Keeps the given bitmap, wrapped by Utilities.weakWrapObject, next to the image content
		// encoded from it.
		message.cachedBitmap = Utilities.weakWrapObject(image);
		return message;
	}

	public static ChatRoomMutableMessage newTextMessage(final String text)
	{
		return new ChatRoomMutableMessage(createTextContent(text).getData(), MessageType.TEXT);
	}

	public static ChatRoomMutableMessage newWritingMessage()
	{
		// A writing message carries an empty content array and no text or image.
		return new ChatRoomMutableMessage(new byte[]{}, MessageType.WRITING);
	}

	protected ChatRoomMutableMessage(final byte[] data, final MessageType type)
	{
		super(data, type);
	}

	public ChatRoomMutableMessage(@NonNull final Parcel parcel)
	{
		super(parcel);
	}

	/**
	 * Parcel reads yield this subclass rather than ChatMessage2 by going through the Parcel
	 * constructor.
	 */
	public static final Creator<ChatRoomMutableMessage> CREATOR
		= new Creator<ChatRoomMutableMessage>()
	{
		@Override
		public ChatRoomMutableMessage createFromParcel(final Parcel source)
		{
			return new ChatRoomMutableMessage(source);
		}

		@Override
		public ChatRoomMutableMessage[] newArray(final int size)
		{
			return new ChatRoomMutableMessage[size];
		}
	};
}
