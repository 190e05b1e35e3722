package com.dorvano.data.old;

import android.net.Uri;

import com.dorvano.data.Range;
import com.google.gson.annotations.SerializedName;

/**
 * Content of a text chat message, kept as the message's data in JSON (see OldChatMessage): the
 * text, an optional link found in it with its range, a translation and a local content URI.
 */
public class OldChatMessageTextData
{
	@SerializedName("text")
	private String text;

	@SerializedName("uri")
	private Uri uri;

	@SerializedName("uriRange")
	private Range range;

	@SerializedName("translations")
	private OldChatMessageTranslation translation;

	@SerializedName("contentUri")
	private Uri contentUri;

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Uri getUri()
	{
		return this.uri;
	}

	public void setUri(Uri uri)
	{
		this.uri = uri;
	}

	public Range getRange()
	{
		return this.range;
	}

	public void setRange(Range range)
	{
		this.range = range;
	}

	public OldChatMessageTranslation getTranslation()
	{
		return this.translation;
	}

	public void setTranslation(OldChatMessageTranslation translation)
	{
		this.translation = translation;
	}

	public Uri getContentUri()
	{
		return this.contentUri;
	}

	public void setContentUri(Uri contentUri)
	{
		this.contentUri = contentUri;
	}
}
