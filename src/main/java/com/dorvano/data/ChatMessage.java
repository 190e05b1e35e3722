package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;
import java.util.HashMap;

/**
 * A message of a chat channel (one-to-one chat between experts). Its identifier is the local one
 * until the server returns the message, and images are stored under it. The parcel carries
 * everything but the image, which is kept apart in the image store.
 */
public class ChatMessage implements Copying, Parcelable
{
	public static final Parcelable.Creator<ChatMessage> CREATOR = new ParcelCreatorFactory(16);

	private MessageAuthor author;
	private Date date;
	private String identifier;
	private Image image;
	private LanguageTag language;
	private String room;
	private MessageStatus state;
	private String text;
	private HashMap<LanguageTag, String> translations;
	private MessageType type;

	/**
	 * A new message is dated now, not yet sent and without translations.
	 */
	public ChatMessage()
	{
		this.date = new Date();
		this.state = MessageStatus.NOT_SENT;
		this.translations = new HashMap<>();
	}

	public ChatMessage(Parcel source)
	{
		// Read in the order writeToParcel writes.
		this.author = source.readTypedObject(MessageAuthor.CREATOR);
		this.date = new Date(source.readLong());
		this.identifier = Utilities.readOptionalStringFromParcel(source);
		this.room = Utilities.readOptionalStringFromParcel(source);
		this.state = MessageStatus.fromValue(source.readInt());
		this.text = Utilities.readOptionalStringFromParcel(source);
		this.type = MessageType.fromValue(source.readInt());
		this.language = readLanguageTag(source);
		int count = source.readInt();
		this.translations = new HashMap<>(Math.max(count, 0));
		for (int index = 0; index < count; index++)
		{
			LanguageTag tag = readLanguageTag(source);
			String translation = source.readString();
			this.translations.put(tag, translation);
		}
	}

	//
	// Author
	//

	public MessageAuthor getAuthor()
	{
		return this.author;
	}

	public void setAuthor(MessageAuthor author)
	{
		this.author = author;
	}

	public void setSender(MessageAuthor author)
	{
		this.author = author;
	}

	//
	// Date
	//

	public Date getDate()
	{
		return this.date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	//
	// Identifier
	//

	public String getIdentifier()
	{
		return this.identifier;
	}

	public String getUniqueId()
	{
		return this.identifier;
	}

	public String getMessageID()
	{
		return this.identifier;
	}

	/**
	 * Images of the message are stored under its identifier.
	 */
	public String getImageName()
	{
		return this.identifier;
	}

	public String getKey()
	{
		return this.identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public void setUniqueId(String identifier)
	{
		this.identifier = identifier;
	}

	public void setMessageId(String identifier)
	{
		this.identifier = identifier;
	}

	//
	// Room (the channel)
	//

	public String getRoom()
	{
		return this.room;
	}

	public String getRoomId()
	{
		return this.room;
	}

	public String getRoomID()
	{
		return this.room;
	}

	public void setRoom(String room)
	{
		this.room = room;
	}

	public void setRoomId(String room)
	{
		this.room = room;
	}

	public void setChannelId(String room)
	{
		this.room = room;
	}

	//
	// State
	//

	public MessageStatus getState()
	{
		return this.state;
	}

	public void setState(MessageStatus state)
	{
		this.state = state;
	}

	public void setStatus(MessageStatus state)
	{
		this.state = state;
	}

	public void setOrigin(MessageStatus state)
	{
		this.state = state;
	}

	//
	// Content
	//

	public MessageType getType()
	{
		return this.type;
	}

	public void setType(MessageType type)
	{
		this.type = type;
	}

	public Image getImage()
	{
		return this.image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Language the text is written in.
	 */
	public LanguageTag getLanguage()
	{
		return this.language;
	}

	public void setLanguage(LanguageTag language)
	{
		this.language = language;
	}

	public void setTranslationFrom(LanguageTag language)
	{
		this.language = language;
	}

	public HashMap<LanguageTag, String> getTranslations()
	{
		return this.translations;
	}

	public void setTranslations(HashMap<LanguageTag, String> translations)
	{
		this.translations = translations;
	}

	public void setTranslation(LanguageTag language, String translation)
	{
		if (this.translations == null)
		{
			this.translations = new HashMap<>();
		}
		this.translations.put(language, translation);
	}

	//
	// Copying
	//

	/**
	 * The copy has its own translations map; author and image are shared, as neither is changed
	 * in place.
	 */
	@Override
	public ChatMessage copy()
	{
		ChatMessage copy = new ChatMessage();
		copy.author = this.author;
		copy.date = this.date;
		copy.identifier = this.identifier;
		copy.image = this.image;
		copy.language = this.language;
		copy.room = this.room;
		copy.state = this.state;
		copy.text = this.text;
		copy.translations = (this.translations == null) ? null : new HashMap<>(this.translations);
		copy.type = this.type;
		return copy;
	}

	//
	// Parcelable
	//

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedObject(this.author, flags);
		dest.writeLong((this.date == null) ? 0L : this.date.getTime());
		Utilities.writeOptionalStringToParcel(dest, this.identifier);
		Utilities.writeOptionalStringToParcel(dest, this.room);
		dest.writeInt((this.state == null) ? -1 : this.state.getValue());
		Utilities.writeOptionalStringToParcel(dest, this.text);
		dest.writeInt((this.type == null) ? -1 : this.type.getValue());
		writeLanguageTag(dest, this.language);
		HashMap<LanguageTag, String> translations = (this.translations == null) ? new HashMap<>() : this.translations;
		dest.writeInt(translations.size());
		for (LanguageTag tag : translations.keySet())
		{
			writeLanguageTag(dest, tag);
			dest.writeString(translations.get(tag));
		}
	}

	private static void writeLanguageTag(Parcel dest, LanguageTag tag)
	{
		dest.writeString((tag == null) ? null : tag.language);
		dest.writeString((tag == null) ? null : tag.country);
	}

	private static LanguageTag readLanguageTag(Parcel source)
	{
		String language = source.readString();
		String country = source.readString();
		return (language == null) ? null : new LanguageTag(language, country);
	}
}
