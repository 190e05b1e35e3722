package com.dorvano.data.old;

import com.dorvano.utilities.JSON;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translation of a chat message's text: the languages it is translated from and to, as language
 * tags, and the translated text. Stored inside the message's text data and passed in arguments.
 */
public class OldChatMessageTranslation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String from;
	private String to;
	private String text;

	public OldChatMessageTranslation()
	{
	}

	public OldChatMessageTranslation(String from, String to, String text)
	{
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/**
	 * Reads the "translation" object of a server message; all three values are required.
	 */
	public static OldChatMessageTranslation fromJson(JSONObject json) throws JSONException
	{
		if (json == null)
		{
			throw new JSONException("Missing translation.");
		}
		return new OldChatMessageTranslation(json.getString("from"), json.getString("to"), json.getString("text"));
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("from", this.from);
		json.put("to", this.to);
		json.put("text", this.text);
		return json;
	}

	public String getFrom()
	{
		return this.from;
	}

	public String getTo()
	{
		return this.to;
	}

	public String getText()
	{
		return this.text;
	}
}
