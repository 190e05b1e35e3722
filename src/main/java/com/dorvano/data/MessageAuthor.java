package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Author of a chat channel message: an expert ("operator") or a customer, as the server names
 * them. Local marks the signed-in user's own messages, before the server has returned them.
 */
public final class MessageAuthor implements Parcelable
{
	public static final Parcelable.Creator<MessageAuthor> CREATOR = new Parcelable.Creator<MessageAuthor>()
	{
		@Override
		public MessageAuthor createFromParcel(Parcel source)
		{
			return new MessageAuthor(source);
		}

		@Override
		public MessageAuthor[] newArray(int size)
		{
			return new MessageAuthor[size];
		}
	};

	private String firstName;
	private String id;
	private String lastName;
	private String name;
	private String pictureUrl;
	private boolean local;
	private boolean operator;

	public MessageAuthor()
	{
	}

	public MessageAuthor(Parcel source)
	{
		// Read in the order writeToParcel writes.
		this.firstName = Utilities.readOptionalStringFromParcel(source);
		this.id = Utilities.readOptionalStringFromParcel(source);
		this.lastName = Utilities.readOptionalStringFromParcel(source);
		this.name = Utilities.readOptionalStringFromParcel(source);
		this.pictureUrl = Utilities.readOptionalStringFromParcel(source);
		this.local = Utilities.readBooleanFromParcel(source);
		this.operator = Utilities.readBooleanFromParcel(source);
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setAuthorId(String id)
	{
		this.id = id;
	}

	public void setIdentifier(String id)
	{
		this.id = id;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * The name to show: the one set, else first and last name joined.
	 */
	public String getName()
	{
		if (this.name != null)
		{
			return this.name;
		}
		if (this.firstName == null)
		{
			return this.lastName;
		}
		return (this.lastName == null) ? this.firstName : (this.firstName + " " + this.lastName);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPictureUrl()
	{
		return this.pictureUrl;
	}

	public void setPictureUrl(String pictureUrl)
	{
		this.pictureUrl = pictureUrl;
	}

	public boolean isLocal()
	{
		return this.local;
	}

	public void setLocal(boolean local)
	{
		this.local = local;
	}

	public boolean isOperator()
	{
		return this.operator;
	}

	public void setOperator(boolean operator)
	{
		this.operator = operator;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Utilities.writeOptionalStringToParcel(dest, this.firstName);
		Utilities.writeOptionalStringToParcel(dest, this.id);
		Utilities.writeOptionalStringToParcel(dest, this.lastName);
		Utilities.writeOptionalStringToParcel(dest, this.name);
		Utilities.writeOptionalStringToParcel(dest, this.pictureUrl);
		Utilities.writeBooleanToParcel(dest, this.local);
		Utilities.writeBooleanToParcel(dest, this.operator);
	}
}
