package com.dorvano.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.PatternsCompat;

import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds setters. Text-related values are changed by rewriting the JSON content, so the stored bytes
 * remain what every getter reads.
 */
public class ChatRoomMutableMessage extends ChatRoomMessage
{
	public void setTextLanguage(final CountryLanguage textLanguage)
	{
		if (getType() != Type.TEXT)
		{
			return;
		}
		else if (!Utilities.areObjectsEqual(getTextLanguage(), textLanguage)
			&& updateContent(TEXT_LANGUAGE_KEY, textLanguage, "Failed to set text language."))
		{
			_textLanguage = Utilities.weakWrapObject(textLanguage);
		}
	}

	public void setTranslatedText(final String translatedText)
	{
		if (getType() != Type.TEXT)
		{
			return;
		}
		else if (!Utilities.areObjectsEqual(getTranslatedText(), translatedText)
			&& updateContent(TRANSLATED_TEXT_KEY, translatedText, "Failed to set translated text."))
		{
			_translatedText = Utilities.weakWrapObject(translatedText);
		}
	}

	public void setTranslatedTextLanguage(final CountryLanguage translatedTextLanguage)
	{
		if (getType() != Type.TEXT)
		{
			return;
		}
		else if (!Utilities.areObjectsEqual(getTranslatedTextLanguage(), translatedTextLanguage)
			&& updateContent(TRANSLATED_TEXT_LANGUAGE_KEY, translatedTextLanguage,
			"Failed to set translated text language."))
		{
			_translatedTextLanguage = Utilities.weakWrapObject(translatedTextLanguage);
		}
	}

	public void setDate(@NonNull final Date date)
	{
		_date = date;
	}

	public void setDirection(@NonNull final Direction direction)
	{
		_direction = direction;
	}

	public void setNeedsUpdateStatusOnServer(final boolean needsUpdateStatusOnServer)
	{
		_needsUpdateStatusOnServer = needsUpdateStatusOnServer;
	}

	public void setRecipient(@NonNull final String recipient)
	{
		_recipient = recipient;
	}

	public void setRoomID(@NonNull final RoomID roomID)
	{
		_roomID = roomID;
	}

	public void setSender(@NonNull final String sender)
	{
		_sender = sender;
	}

	public void setStatus(@NonNull final Status status)
	{
		_status = status;
	}

	public void setUniqueID(@NonNull final String uniqueID)
	{
		_uniqueID = uniqueID;
	}

	public static ChatRoomMutableMessage newImageMessage(final Bitmap image)
	{
		return new ChatRoomMutableMessage(image);
	}

	public static ChatRoomMutableMessage newTextMessage(final String text)
	{
		return new ChatRoomMutableMessage(text);
	}

	public static ChatRoomMutableMessage newWritingMessage()
	{
		return new ChatRoomMutableMessage();
	}

	protected ChatRoomMutableMessage()
	{
		super(new byte[]{}, Type.WRITING);
	}

	protected ChatRoomMutableMessage(final Bitmap image)
	{
		super(newContent(image), Type.IMAGE);

		// The source bitmap is kept weakly so getImage can skip decoding while it is alive.
		_image = Utilities.weakWrapObject(image);
	}

	protected ChatRoomMutableMessage(final String text)
	{
		super(newContent(text), Type.TEXT);

		_text = Utilities.weakWrapObject(text);
	}

	public ChatRoomMutableMessage(@NonNull final Parcel parcel)
	{
		super(parcel);
	}

	@Override
	public boolean equals(final Object object)
	{
		// A mutable message equals only another mutable message with the same fields.
		return object instanceof ChatRoomMutableMessage && super.equals(object);
	}

	@Override
	public ChatRoomMessage copy()
	{
		// Rebuilt through ChatRoomMessage.CREATOR, giving a read-only instance of the current
		// state.
		return Utilities.copy(this, ChatRoomMessage.CREATOR);
	}

	private boolean updateContent(@NonNull final String key,
		@Nullable final String value, @NonNull final String failureLogMessage)
	{
		final JSONObject cache = getCache();

		if (cache == null)
		{
			return false;
		}
		else if (value == null)
		{
			cache.remove(key);
		}
		else
		{
			try
			{
				cache.put(key, value);
			}
			catch (JSONException e)
			{
				Logger.logError(getLogTag(), failureLogMessage, e);

				return false;
			}
		}

		// The whole object is re-serialized, so content reflects every edit made to the cache.
		_content = newContent(cache);

		return true;
	}

	private boolean updateContent(@NonNull final String key,
		@Nullable final CountryLanguage value, @NonNull final String failureLogMessage)
	{
		return updateContent(key, value == null ? null : value.toString(), failureLogMessage);
	}

	private static byte[] newContent(final Bitmap image)
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value 100 has no effect.
		image.compress(Bitmap.CompressFormat.PNG, 100, bos);

		return bos.toByteArray();
	}

	@NonNull
	private static byte[] newContent(@NonNull final JSONObject message)
	{
		return message.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] newContent(final String text)
	{
		try
		{
			// Produces e.g. {"text":"go to example.com now"}, plus LINK_RANGE_KEY and LINK_URI_KEY
			// when a URL is found.
			final JSONObject content = new JSONObject();

			content.put(TEXT_KEY, text);

			final Link link = newLink(text);

			if (link != null)
			{
				content.put(LINK_RANGE_KEY, link.getRange().toString());
				content.put(LINK_URI_KEY, link.getURI().toString());
			}

			return newContent(content);
		}
		catch (JSONException e)
		{
			Logger.logError(ChatRoomMutableMessage.class, "Failed to create content.", e);
			// On failure content becomes an empty array, not null.
			return new byte[]{};
		}
	}

	private static Link newLink(final String text)
	{
		if (Strings.isEmptyString(text))
		{
			return null;
		}

		// Only the first URL match is recorded.
		final Matcher matcher = PatternsCompat.AUTOLINK_WEB_URL.matcher(text);

		if (!matcher.find())
		{
			return null;
		}

		final int start = matcher.start();
		// Range is start plus length: "go to example.com now" gives start 6, end 17, length 11.
		final int length = matcher.end() - start;

		return new Link(Uri.parse(matcher.group()), new Range(start, length));
	}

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
