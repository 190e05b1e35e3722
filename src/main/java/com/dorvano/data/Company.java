/*
 * Mutable model of a company: its code, IDs, texts, and flags for chat, guest access, queueing,
 * queue groups and a queue PIN. It has three encodings: an Android Parcel, a persistence JSON
 * built from the PERSISTENCE_* keys, and a server-style JSON keyed by "company_code". fromJson
 * picks the decoder by checking for that key. logo, settings and the two phone support strings
 * travel only in the persistence JSON (and phone support also in the app-skin decode); they are
 * left out of the Parcel, equals and hashCode. The Parcel constructor must read in the same order
 * that writeToParcel writes.
 */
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
	 * These keys are shared by encodePersistenceData and decodePersistenceData. Renaming one means
	 * strings stored under the old key no longer fill that field.
	 */
	private static final String PERSISTENCE_ADDRESS = "address";
	private static final String PERSISTENCE_CHAT_ALLOWED = "chat_allowed";
	private static final String PERSISTENCE_CODE = "code";
	private static final String PERSISTENCE_GUEST_ALLOWED = "guest_allowed";
	private static final String PERSISTENCE_ID = "id";
	private static final String PERSISTENCE_INFO = "info";
	private static final String PERSISTENCE_LOGO = "logo";
	private static final String PERSISTENCE_NAME = "name";
	private static final String PERSISTENCE_PHONE_SUPPORT_TEXT = "phone_support_text";
	private static final String PERSISTENCE_PHONE_SUPPORT_TITLE = "phone_support_title";
	private static final String PERSISTENCE_QUEUE_ALLOWED = "queue_allowed";
	private static final String PERSISTENCE_QUEUE_GROUPS_ENABLED = "queue_groups_enabled";
	private static final String PERSISTENCE_QUEUE_PIN_NEEDED = "queue_pin_needed";
	private static final String PERSISTENCE_SETTINGS = "settings";

	/**
	 * The fields are public and are also reached through accessors with other names:
	 * guestsAccepted through isGuestAllowed, description through getInfoText, queueLists through
	 * isQueueGroupSelectionEnabled, queueAskPin through isQueuePINNeeded, and id through
	 * getUniqueID.
	 */
	@Nullable public String address;
	public boolean chatAllowed;
	/**
	 * Kept non-null: the no-argument constructor sets it to "" and the Parcel constructor replaces
	 * a null read with "".
	 */
	@NonNull public String code;
	public boolean guestsAccepted;
	@Nullable public String description;
	@Nullable public String name;
	public boolean queueAllowed;
	public boolean queueLists;
	public boolean queueAskPin;
	@Nullable public String id;
	// Text and title of the home screen's phone support box; empty means the default strings.
	@Nullable public String phoneSupportText;
	@Nullable public String phoneSupportTitle;
	// Logo address (the account's companyLogo) and the server's settings object; refreshed together
	// with the name when a stored default company is updated.
	@Nullable public String logo;
	@Nullable public JSONObject settings;

	@Nullable public String getAddress()
	{
		return address;
	}

	public void setAddress(@Nullable final String address)
	{
		this.address = address;
	}

	public boolean isChatAllowed()
	{
		return chatAllowed;
	}

	public void setChatAllowed(final boolean chatAllowed)
	{
		this.chatAllowed = chatAllowed;
	}

	@NonNull public String getCode()
	{
		return code;
	}

	public void setCode(@NonNull final String code)
	{
		this.code = code;
	}

	public boolean isGuestAllowed()
	{
		return guestsAccepted;
	}

	public void setGuestAllowed(final boolean guestAllowed)
	{
		guestsAccepted = guestAllowed;
	}

	@Nullable public String getInfoText()
	{
		return description;
	}

	public void setInfoText(@Nullable final String infoText)
	{
		description = infoText;
	}

	@Nullable public String getName()
	{
		return name;
	}

	public void setName(@Nullable final String name)
	{
		this.name = name;
	}

	public boolean isQueueAllowed()
	{
		return queueAllowed;
	}

	public void setQueueAllowed(final boolean queueAllowed)
	{
		this.queueAllowed = queueAllowed;
	}

	public boolean isQueueGroupSelectionEnabled()
	{
		return queueLists;
	}

	public void setQueueGroupSelectionEnabled(final boolean queueGroupSelectionEnabled)
	{
		queueLists = queueGroupSelectionEnabled;
	}

	public boolean isQueuePINNeeded()
	{
		return queueAskPin;
	}

	public void setQueuePINNeeded(final boolean queuePINNeeded)
	{
		queueAskPin = queuePINNeeded;
	}

	@Nullable public String getUniqueID()
	{
		return id;
	}

	public void setUniqueID(@Nullable final String uniqueID)
	{
		id = uniqueID;
	}

	/**
	 * Gives an empty code, every flag false, and every nullable field null; the decoders start
	 * from this and fill in what they find.
	 */
	public Company()
	{
		this("");
	}

	public Company(@NonNull final String code)
	{
		super(false);

		this.code = code;
	}

	/**
	 * Reads exactly the ten values that writeToParcel writes, in the same order. logo, settings
	 * and the phone support strings are not in the parcel, so they stay null on an object rebuilt
	 * this way.
	 */
	@SuppressWarnings("ConstantConditions")
	public Company(final Parcel in)
	{
		super(false);

		address = Utilities.readOptionalStringFromParcel(in);
		chatAllowed = Utilities.readBooleanFromParcel(in);
		// The code is written with a plain writeString rather than the optional form;
		// replaceIfNull still guards the @NonNull invariant if a null comes back.
		code = Utilities.replaceIfNull(in.readString(), "");
		guestsAccepted = Utilities.readBooleanFromParcel(in);
		description = Utilities.readOptionalStringFromParcel(in);
		name = Utilities.readOptionalStringFromParcel(in);
		queueAllowed = Utilities.readBooleanFromParcel(in);
		queueLists = Utilities.readBooleanFromParcel(in);
		queueAskPin = Utilities.readBooleanFromParcel(in);
		id = Utilities.readOptionalStringFromParcel(in);
	}

	/**
	 * Sums the hashes of the ten values that equals compares. Two companies that differ only in
	 * logo, settings or phone support text are equal and hash alike.
	 */
	@Override public int hashCode()
	{
		return Utilities.hashCode(getAddress()) + Utilities.hashCode(isChatAllowed()) + Utilities.hashCode(getCode()) +
		       Utilities.hashCode(isGuestAllowed()) + Utilities.hashCode(getInfoText()) + Utilities.hashCode(getName()) +
		       Utilities.hashCode(isQueueAllowed()) + Utilities.hashCode(isQueueGroupSelectionEnabled()) + Utilities.hashCode(isQueuePINNeeded()) +
		       Utilities.hashCode(getUniqueID());
	}

	@Override
	public boolean equals(@Nullable final Object obj)
	{
		if ((obj instanceof Company) == false)
			return false;

		if (this == obj)
			return true;

		final Company other = (Company)obj;

		// The five flags are compared before the five strings, so a flag mismatch returns early.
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
	 * Reads the server's keys. Chat, guest and queue pass true as getBoolean's third argument,
	 * which serves as their default. Queue group selection, the PIN flag, logo and settings are
	 * not read, so they keep the constructor's false and null values.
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
		company.phoneSupportText = JSON.optString(data, "phone_support_text");
		company.phoneSupportTitle = JSON.optString(data, "phone_support_title");

		return company;
	}

	/**
	 * Returns null when the string yields no JSON object. The group-selection and PIN flags are
	 * read without an explicit default, unlike the three flags that default to true.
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
		company.logo = JSON.optString(json, PERSISTENCE_LOGO);
		// org.json's optJSONObject gives null when the key is missing or its value is not an
		// object.
		company.settings = json.optJSONObject(PERSISTENCE_SETTINGS);
		company.phoneSupportText = JSON.optString(json, PERSISTENCE_PHONE_SUPPORT_TEXT);
		company.phoneSupportTitle = JSON.optString(json, PERSISTENCE_PHONE_SUPPORT_TITLE);

		return company;
	}

	/**
	 * Reads the same server keys as decodeNetworkDataFromAppSkin, except the phone support
	 * strings, which stay null here.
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

	/**
	 * Parses the string first; if that gives no object, the JSONObject overload returns null.
	 */
	@Nullable public static Company decodePersistenceDataV2(@Nullable final String data)
	{
		return decodePersistenceDataV2(JSON.jsonObjectFromString(data));
	}

	/**
	 * Null-safe static form of the instance encoder below.
	 */
	@Nullable public static String encodePersistenceData(@Nullable final Company company)
	{
		return company == null ? null : company.encodePersistenceData();
	}

	/**
	 * putOpt skips null values (org.json behaviour), so an absent name is omitted rather than
	 * stored, and decodes back to null. put is used for the booleans and the non-null code. For
	 * example, a default Company with chat allowed gives keys address-free: chat_allowed true,
	 * code "", guest_allowed false, and so on. The outer replaceIfNull turns a failed
	 * stringification into "".
	 */
	@NonNull public String encodePersistenceData()
	{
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
			json.putOpt(PERSISTENCE_LOGO, logo);
			json.putOpt(PERSISTENCE_SETTINGS, settings);
			json.putOpt(PERSISTENCE_PHONE_SUPPORT_TEXT, phoneSupportText);
			json.putOpt(PERSISTENCE_PHONE_SUPPORT_TITLE, phoneSupportTitle);
		})), "");
	}

	/**
	 * Reads a company from the JSON that toJson writes, or from the form the server sends
	 * companies in (keyed "company_code"). Returns null for null input.
	 */
	@Nullable public static Company fromJson(@Nullable final JSONObject json)
	{
		// For example, {"company_code":"A1"} goes to decodePersistenceDataV2, while {"code":"A1"}
		// is turned back into a string and reparsed by decodePersistenceData.
		return (json == null) ? null : json.has("company_code") ? decodePersistenceDataV2(json) : decodePersistenceData(json.toString());
	}

	/**
	 * The companies of a map from code to company JSON, as the favorites are stored, in the map's
	 * order; entries that aren't companies are left out. Returns null for null input.
	 */
	@Nullable public static List<Company> listFromJson(@Nullable final JSONObject json)
	{
		if (json == null)
			return null;

		// json.length() is only an upper bound on the capacity: values that are not objects make
		// optJSONObject return null, fromJson returns null for them, and they are skipped.
		final List<Company> companies = new ArrayList<>(json.length());
		final Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			final Company company = fromJson(json.optJSONObject(keys.next()));
			if (company != null)
				companies.add(company);
		}
		return companies;
	}

	/**
	 * Same result as listFromJson; it only delegates.
	 */
	@Nullable public static List<Company> parseList(@Nullable final JSONObject json)
	{
		return listFromJson(json);
	}

	/**
	 * Reads a company stored in the earlier (app skin) form; see decodePersistenceDataV2.
	 */
	@Nullable public static Company fromJsonObject(@Nullable final JSONObject json)
	{
		return decodePersistenceDataV2(json);
	}

	/**
	 * The company in the form fromJson reads; null only if the JSON can't be built.
	 */
	@Nullable public JSONObject toJson()
	{
		// Goes through the string encoding and parses it back, so the result carries exactly the
		// keys that encodePersistenceData writes.
		return JSON.jsonObjectFromString(encodePersistenceData());
	}

	@NonNull public String toJsonString()
	{
		return encodePersistenceData();
	}

	@Override
	public Company copy()
	{
		try
		{
			return (Company)clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// The fallback is given CREATOR, whose Parcel constructor restores only the parceled
			// fields. A copy made through it would lack logo, settings and the phone support
			// strings.
			return Utilities.copy(this, CREATOR);
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(final Parcel out, final int flags)
	{
		// This write order must match the read order in the Parcel constructor: address, chat,
		// code, guest, info, name, queue, group selection, PIN, ID.
		Utilities.writeOptionalStringToParcel(out, getAddress());
		Utilities.writeBooleanToParcel(out, isChatAllowed());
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
