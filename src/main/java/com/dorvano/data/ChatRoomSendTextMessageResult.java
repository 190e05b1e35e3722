/*
 * Carries the result of sending a text message: the assigned message ID, the text's language, and
 * the translated text with its language, all set once in the constructor and read through getters.
 */
package com.dorvano.data;

import androidx.annotation.Nullable;

import com.dorvano.roots.AppObject;

public class ChatRoomSendTextMessageResult extends AppObject
{
	private String _chatMessageID;
	private CountryLanguage _textLanguage;
	private String _translatedText;
	private CountryLanguage _translatedTextLanguage;

	public String getChatMessageID()
	{
		return _chatMessageID;
	}
	public CountryLanguage getTextLanguage()
	{
		return _textLanguage;
	}
	public String getTranslatedText()
	{
		return _translatedText;
	}
	public CountryLanguage getTranslatedTextLanguage()
	{
		return _translatedTextLanguage;
	}

	/**
	 * Only the translated text language is marked nullable; the other arguments carry no
	 * annotation.
	 */
	public ChatRoomSendTextMessageResult(final String chatMessageID,
		final CountryLanguage textLanguage, final String translatedText,
		@Nullable final CountryLanguage translatedTextLanguage)
	{
		super(false);

		_chatMessageID = chatMessageID;
		_textLanguage = textLanguage;
		_translatedText = translatedText;
		_translatedTextLanguage = translatedTextLanguage;
	}
}
