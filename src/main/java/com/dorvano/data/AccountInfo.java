package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

/**
 * The account an assistance runs for: the company the customer reached (code, name, identifier,
 * logo and whether it allows chat and queues) and the customer's own name and state. The parcel
 * carries the customer's part (see android.support.v4.media.a_2, kind 27).
 */
public final class AccountInfo implements Parcelable
{
	public static final Parcelable.Creator<AccountInfo> CREATOR = new android.support.v4.media.a_2(27);

	public String companyCode;
	public String companyId;
	public String companyLogo;
	public String companyName;
	public boolean companyChatAllowed = true;
	public boolean companyQueueAllowed = true;

	public String firstName = "";
	public String lastName = "";
	public boolean active;
	public boolean verified;

	public AccountInfo()
	{
	}

	/**
	 * The constructor the parcel creator uses before it reads the fields.
	 */
	public AccountInfo(int unused)
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order a_2 reads them in.
		dest.writeString(this.firstName);
		Utilities.writeBooleanToParcel(dest, this.active);
		Utilities.writeBooleanToParcel(dest, this.verified);
		dest.writeString(this.lastName);
	}
}
