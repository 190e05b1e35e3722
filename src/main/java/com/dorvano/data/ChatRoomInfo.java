package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server tells of a chat room an expert opens: the room's identifier and the key its
 * messages are filed under.
 */
public final class ChatRoomInfo implements Parcelable
{
	public static final Parcelable.Creator<ChatRoomInfo> CREATOR = new ParcelCreatorFactory(14);

	private final String identifier;
	private final String roomKey;

	public ChatRoomInfo(String identifier, String roomKey)
	{
		this.identifier = identifier;
		this.roomKey = roomKey;
	}

	public ChatRoomInfo(Parcel parcel)
	{
		this.identifier = parcel.readString();
		this.roomKey = parcel.readString();
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	public String getRoomKey()
	{
		return this.roomKey;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.identifier);
		dest.writeString(this.roomKey);
	}
}
