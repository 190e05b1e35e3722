package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Member of a chat channel, as the expert screens name its parts: its customer code identifies it
 * (user, contact), the e-mail keys the errors of invitations sent to it, and an admin owns the
 * channel. Unlike its base, the parcel keeps the customer code.
 */
public final class ChannelMember extends ChatChannelOperator
{
	public static final Parcelable.Creator<ChannelMember> CREATOR = new ParcelCreatorFactory(5);

	public ChannelMember()
	{
		super();
	}

	public ChannelMember(Parcel parcel)
	{
		super(parcel);
		setCustomerCode(parcel.readString());
	}

	public String getId()
	{
		return getCustomerCode();
	}

	public String getUserId()
	{
		return getCustomerCode();
	}

	public String getContactId()
	{
		return getCustomerCode();
	}

	public String getMemberId()
	{
		return getEmail();
	}

	public String getName()
	{
		return getFullName();
	}

	public String getTitle()
	{
		return getDisplayName();
	}

	public boolean isOwner()
	{
		return isAdmin();
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof ChannelMember))
		{
			return false;
		}
		ChannelMember other = (ChannelMember)object;
		return (isAdmin() == other.isAdmin())
				&& Objects.equals(getCustomerCode(), other.getCustomerCode())
				&& Objects.equals(getEmail(), other.getEmail())
				&& Objects.equals(getFirstName(), other.getFirstName())
				&& Objects.equals(getLastName(), other.getLastName())
				&& (getStatus() == other.getStatus());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(isAdmin(), getCustomerCode(), getEmail(), getFirstName(), getLastName(), getStatus());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		parcel.writeString(getCustomerCode());
	}
}
