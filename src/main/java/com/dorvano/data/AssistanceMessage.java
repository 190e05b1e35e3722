package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A message of the assistance protocol received from the peer (offers, answers, candidates and the
 * other commands of a call), with the sender's name. payload is the message's JSON.
 */
public final class AssistanceMessage extends JsonMessage
{
	public static final Parcelable.Creator<AssistanceMessage> CREATOR = new android.support.v4.media.a_2(28);

	public final String sender;
	public final JSONObject payload;

	public AssistanceMessage(final String sender, final JSONObject json)
	{
		super(json);
		this.sender = sender;
		this.payload = json;
	}

	public AssistanceMessage(final Parcel in)
	{
		super(in);
		final String sender = in.readString();
		this.sender = (sender != null) ? sender : "";
		this.payload = this.json;
	}

	@Override
	public final boolean equals(final Object o)
	{
		if (!(o instanceof AssistanceMessage))
		{
			return false;
		}
		return super.equals(o) && Objects.equals(this.sender, ((AssistanceMessage)o).sender);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hashCode(this.json) + Objects.hashCode(this.sender);
	}

	@Override
	public final String getTypeName()
	{
		return "AssistanceIncomingProtocolMessage";
	}

	@Override
	public final void writeToParcel(final Parcel out, final int flags)
	{
		// json first, as the Parcel constructor reads it through super(in).
		super.writeToParcel(out, flags);
		out.writeString(this.sender);
	}
}
