package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.AppObject;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

/**
 * Mutable company record. The code is never null; the other strings may be. Parcel, own
 * persistence JSON and network-style JSON each use their own layout.
 */
public class Company extends AppObject implements Copying, Parcelable
{
	public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<>()
	{
		@Override public Company createFromParcel(final Parcel in)
		{
			return new Company(in);
		}

		@Override public Company[] newArray(final int size)
		{
			return new Company[size];
		}
	};

	/**
	 * Keys of the format written by encodePersistenceData only; decodePersistenceDataV2 and
	 * decodeNetworkDataFromAppSkin read different keys.
	 */
	private static final String PERSISTENCE_ADDRESS = "address";
	private static final String PERSISTENCE_CHAT_ALLOWED = "chat_allowed";
	private static final String PERSISTENCE_CODE = "code";
	private static final String PERSISTENCE_GUEST_ALLOWED = "guest_allowed";
	private static final String PERSISTENCE_ID = "id";
	private static final String PERSISTENCE_INFO = "info";
	private static final String PERSISTENCE_NAME = "name";
	private static final String PERSISTENCE_QUEUE_ALLOWED = "queue_allowed";
	private static final String PERSISTENCE_QUEUE_GROUPS_ENABLED = "queue_groups_enabled";
	private static final String PERSISTENCE_QUEUE_PIN_NEEDED = "queue_pin_needed";

	@Nullable private String _address;
	private boolean _chatAllowed;
	@NonNull private String _code;
	private boolean _guestAllowed;
	@Nullable private String _infoText;
	@Nullable private String _name;
	private boolean _queueAllowed;
	private boolean _queueGroupSelectionEnabled;
	private boolean _queuePINNeeded;
	@Nullable private String _uniqueID;

	@Nullable public String getAddress()
	{
		return _address;
	}

	public void setAddress(@Nullable final String address)
	{
		_address = address;
	}

	public boolean isChatAllowed()
	{
		return _chatAllowed;
	}

	public void setChatAllowed(final boolean chatAllowed)
	{
		_chatAllowed = chatAllowed;
	}

	@NonNull public String getCode()
	{
		return _code;
	}

	public void setCode(@NonNull final String code)
	{
		_code = code;
	}

	public boolean isGuestAllowed()
	{
		return _guestAllowed;
	}

	public void setGuestAllowed(final boolean guestAllowed)
	{
		_guestAllowed = guestAllowed;
	}

	@Nullable public String getInfoText()
	{
		return _infoText;
	}

	public void setInfoText(@Nullable final String infoText)
	{
		_infoText = infoText;
	}

	@Nullable public String getName()
	{
		return _name;
	}

	public void setName(@Nullable final String name)
	{
		_name = name;
	}

	public boolean isQueueAllowed()
	{
		return _queueAllowed;
	}

	public void setQueueAllowed(final boolean queueAllowed)
	{
		_queueAllowed = queueAllowed;
	}

	public boolean isQueueGroupSelectionEnabled()
	{
		return _queueGroupSelectionEnabled;
	}

	public void setQueueGroupSelectionEnabled(final boolean queueGroupSelectionEnabled)
	{
		_queueGroupSelectionEnabled = queueGroupSelectionEnabled;
	}

	public boolean isQueuePINNeeded()
	{
		return _queuePINNeeded;
	}

	public void setQueuePINNeeded(final boolean queuePINNeeded)
	{
		_queuePINNeeded = queuePINNeeded;
	}

	@Nullable public String getUniqueID()
	{
		return _uniqueID;
	}

	public void setUniqueID(@Nullable final String uniqueID)
	{
		_uniqueID = uniqueID;
	}

	public Company()
	{
		// An empty code keeps the non-null rule while decoders build a company before setting its
		// fields.
		this("");
	}

	public Company(@NonNull final String code)
	{
		super(false);

		_code = code;
	}

	@SuppressWarnings("ConstantConditions")
	public Company(final Parcel in)
	{
		super(false);

		// Field order must mirror writeToParcel exactly; a new field goes at the same position in
		// both.
		_address = Utilities.readOptionalStringFromParcel(in);
		_chatAllowed = Utilities.readBooleanFromParcel(in);
		// The code is written with plain writeString, so a null read is replaced by "" to stay
		// non-null.
		_code = Utilities.replaceIfNull(in.readString(), "");
		_guestAllowed = Utilities.readBooleanFromParcel(in);
		_infoText = Utilities.readOptionalStringFromParcel(in);
		_name = Utilities.readOptionalStringFromParcel(in);
		_queueAllowed = Utilities.readBooleanFromParcel(in);
		_queueGroupSelectionEnabled = Utilities.readBooleanFromParcel(in);
		_queuePINNeeded = Utilities.readBooleanFromParcel(in);
		_uniqueID = Utilities.readOptionalStringFromParcel(in);
	}

	@Override public int hashCode()
	{
		// Covers the same ten fields equals compares, so equal companies always hash equally.
		return Utilities.hashCode(getAddress()) + Utilities.hashCode(isChatAllowed()) + Utilities.hashCode(getCode()) +
		       Utilities.hashCode(isGuestAllowed()) + Utilities.hashCode(getInfoText()) + Utilities.hashCode(getName()) +
		       Utilities.hashCode(isQueueAllowed()) + Utilities.hashCode(isQueueGroupSelectionEnabled()) + Utilities.hashCode(isQueuePINNeeded()) +
		       Utilities.hashCode(getUniqueID());
	}

	@Override
	public boolean equals(@Nullable final Object obj)
	{
		// A null obj fails instanceof, so null returns false before the identity check.
		if ((obj instanceof Company) == false)
			return false;

		if (this == obj)
			return true;

		final Company other = (Company)obj;

		if (isChatAllowed() != other.isChatAllowed())
			return false;

		if (isGuestAllowed() != other.isGuestAllowed())
			return false;

		if (isQueueAllowed() != other.isQueueAllowed())
			return false;

		if (isQueueGroupSelectionEnabled() != other.isQueueGroupSelectionEnabled())
			return false;

		if (isQueuePINNeeded() != other.isQueuePINNeeded())
			return false;

		if (Utilities.areObjectsEqual(getAddress(), other.getAddress()) == false)
			return false;

		if (Utilities.areObjectsEqual(getCode(), other.getCode()) == false)
			return false;

		if (Utilities.areObjectsEqual(getInfoText(), other.getInfoText()) == false)
			return false;

		if (Utilities.areObjectsEqual(getName(), other.getName()) == false)
			return false;

		if (Utilities.areObjectsEqual(getUniqueID(), other.getUniqueID()) == false)
			return false;

		return true;
	}

	/**
	 * Returns null only for null input. Queue group selection and PIN flags are not read, so they
	 * keep their false field defaults.
	 */
	@Nullable public static Company decodeNetworkDataFromAppSkin(@Nullable final JSONObject data)
	{
		if (data == null)
			return null;

		final Company company = new Company();

		company.setAddress(JSON.optString(data, "address"));
		company.setChatAllowed(JSON.getBoolean(data, "company_chat_allowed", true));
		company.setCode(JSON.getString(data, "company_code"));
		company.setGuestAllowed(JSON.getBoolean(data, "anonymous_allowed", true));
		company.setInfoText(JSON.optString(data, "info"));
		company.setName(JSON.optString(data, "company_name"));
		company.setQueueAllowed(JSON.getBoolean(data, "company_queue_allowed", true));
		company.setUniqueID(JSON.optString(data, "_id"));

		return company;
	}

	/**
	 * Returns null when jsonObjectFromString yields null. Reads the PERSISTENCE_ keys that
	 * encodePersistenceData writes, so both sides must change together.
	 */
	@Nullable public static Company decodePersistenceData(@Nullable final String data)
	{
		final JSONObject json = JSON.jsonObjectFromString(data);

		if (json == null)
			return null;

		final Company company = new Company();

		company.setAddress(JSON.optString(json, PERSISTENCE_ADDRESS));
		company.setChatAllowed(JSON.getBoolean(json, PERSISTENCE_CHAT_ALLOWED, true));
		company.setCode(JSON.getString(json, PERSISTENCE_CODE));
		company.setGuestAllowed(JSON.getBoolean(json, PERSISTENCE_GUEST_ALLOWED, true));
		company.setInfoText(JSON.optString(json, PERSISTENCE_INFO));
		company.setName(JSON.optString(json, PERSISTENCE_NAME));
		company.setQueueAllowed(JSON.getBoolean(json, PERSISTENCE_QUEUE_ALLOWED, true));
		company.setQueueGroupSelectionEnabled(JSON.getBoolean(json, PERSISTENCE_QUEUE_GROUPS_ENABLED));
		company.setQueuePINNeeded(JSON.getBoolean(json, PERSISTENCE_QUEUE_PIN_NEEDED));
		company.setUniqueID(JSON.optString(json, PERSISTENCE_ID));

		return company;
	}

	/**
	 * Uses the same keys as decodeNetworkDataFromAppSkin, not the PERSISTENCE_ ones; queue group
	 * and PIN flags stay false.
	 */
	@Nullable public static Company decodePersistenceDataV2(@Nullable final JSONObject data)
	{
		if (data == null)
			return null;

		final Company company = new Company();

		company.setAddress(JSON.optString(data, "address"));
		company.setChatAllowed(JSON.getBoolean(data, "company_chat_allowed", true));
		company.setCode(JSON.getString(data, "company_code"));
		company.setGuestAllowed(JSON.getBoolean(data, "anonymous_allowed", true));
		company.setInfoText(JSON.optString(data, "info"));
		company.setName(JSON.optString(data, "company_name"));
		company.setQueueAllowed(JSON.getBoolean(data, "company_queue_allowed", true));
		company.setUniqueID(JSON.optString(data, "_id"));

		return company;
	}

	@Nullable public static Company decodePersistenceDataV2(@Nullable final String data)
	{
		return decodePersistenceDataV2(JSON.jsonObjectFromString(data));
	}

	/**
	 * A null company encodes to null, while the instance method never returns null.
	 */
	@Nullable public static String encodePersistenceData(@Nullable final Company company)
	{
		return company == null ? null : company.encodePersistenceData();
	}

	@NonNull public String encodePersistenceData()
	{
		// putOpt leaves a key out when its value is null; the result falls back to "" if building
		// the string fails.
		return Utilities.replaceIfNull(JSON.stringFromJSONObject(JSON.newJSONObject(json -> {
			json.putOpt(PERSISTENCE_ADDRESS, getAddress());
			json.put(PERSISTENCE_CHAT_ALLOWED, isChatAllowed());
			json.put(PERSISTENCE_CODE, getCode());
			json.put(PERSISTENCE_GUEST_ALLOWED, isGuestAllowed());
			json.putOpt(PERSISTENCE_INFO, getInfoText());
			json.putOpt(PERSISTENCE_NAME, getName());
			json.put(PERSISTENCE_QUEUE_ALLOWED, isQueueAllowed());
			json.put(PERSISTENCE_QUEUE_GROUPS_ENABLED, isQueueGroupSelectionEnabled());
			json.put(PERSISTENCE_QUEUE_PIN_NEEDED, isQueuePINNeeded());
			json.putOpt(PERSISTENCE_ID, getUniqueID());
		})), "");
	}

	@Override
	public Company copy()
	{
		try
		{
			// clone is shallow, but every field is a String or boolean and setters only replace
			// references, so the copy changes independently.
			return (Company)clone();
		}
		catch (final CloneNotSupportedException e)
		{
			return Utilities.copy(this, CREATOR);
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(final Parcel out, final int flags)
	{
		Utilities.writeOptionalStringToParcel(out, getAddress());
		Utilities.writeBooleanToParcel(out, isChatAllowed());
		// Paired with the plain readString in the Parcel constructor.
		out.writeString(getCode());
		Utilities.writeBooleanToParcel(out, isGuestAllowed());
		Utilities.writeOptionalStringToParcel(out, getInfoText());
		Utilities.writeOptionalStringToParcel(out, getName());
		Utilities.writeBooleanToParcel(out, isQueueAllowed());
		Utilities.writeBooleanToParcel(out, isQueueGroupSelectionEnabled());
		Utilities.writeBooleanToParcel(out, isQueuePINNeeded());
		Utilities.writeOptionalStringToParcel(out, getUniqueID());
	}
}
