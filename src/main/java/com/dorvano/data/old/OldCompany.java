/*
 * Company record in an older form that can be filled in three ways. Gson uses the @SerializedName
 * keys, the JSONObject constructor uses camelCase keys, and the Parcel constructor reads fields in
 * a fixed order. getInfo writes the same camelCase keys that the JSONObject constructor reads, and
 * writeToParcel writes in the same order that the Parcel constructor reads. The static converters
 * copy every field to and from Company, with description mapped to Company's info text. Their opt
 * forms return null for null input.
 */
package com.dorvano.data.old;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.data.Company;
import com.dorvano.utilities.JSON;
import com.google.gson.annotations.SerializedName;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class OldCompany implements Parcelable {
	@SerializedName("address")
	private String _address = null;

	@SerializedName("company_chat_allowed")
	private boolean _chatAllowed = false;

	@SerializedName("company_code")
	private String _code = null;

	@SerializedName("info")
	private String _description = null;

	/**
	 * Guests and queueing default to allowed; chat defaults to not allowed here, but the JSON
	 * constructor falls back to true for it.
	 */
	@SerializedName("anonymous_allowed")
	private boolean _guestAllowed = true;

	@SerializedName("company_name")
	private String _name = null;

	@SerializedName("company_queue_allowed")
	private boolean _queueAllowed = true;

	private boolean _queueGroupSelectionEnabled = false;

	private boolean _queuePINNeeded = false;

	/**
	 * Starts as "" rather than null; the Parcel constructor and newOldCompanyFromCompany keep it
	 * non-null with replaceIfNull.
	 */
	@SerializedName("_id")
	private String _uniqueID = "";

	public OldCompany() {
		super();
	}

	/**
	 * @param info
	 */
	public OldCompany(JSONObject info) {
		super();
		if (info == null) {
			return;
		}
		_address = JSON.optString(	info,
				"address");
		// The missing-key fallback passed here is true for chat, guests and queue, and false for
		// queue group selection and the PIN.
		_chatAllowed = JSON.getBoolean(	info,
				"chatAllowed",
				true);
		_code = JSON.optString(	info,
				"code");
		_description = JSON.optString(	info,
				"description");
		_guestAllowed = JSON.getBoolean(info,
				"guestsAccepted",
				true);
		_name = JSON.optString(	info,
				"name");
		_queueAllowed = JSON.getBoolean(info,
				"queueAllowed",
				true);
		_queueGroupSelectionEnabled = JSON.getBoolean(info,
				"company_queue_lists",
				false);
		_queuePINNeeded = JSON.getBoolean(	info,
				"company_queue_askpin",
				false);
		_uniqueID = JSON.getString(	info,
				"id");
	}

	/**
	 * @param in
	 */
	private OldCompany(Parcel in) {
		// A null Parcel leaves every field at its declared default.
		if (in == null) {
			return;
		}

		// Must read in exactly the order writeToParcel writes; any mismatch shifts every later
		// field. A boolean is stored as one byte, and any nonzero byte reads as true.
		_address = in.readString();
		_chatAllowed = (in.readByte() != 0);
		_code = in.readString();
		_description = in.readString();
		_guestAllowed = (in.readByte() != 0);
		_name = in.readString();
		_queueAllowed = (in.readByte() != 0);
		_queueGroupSelectionEnabled = (in.readByte() != 0);
		_queuePINNeeded = (in.readByte() != 0);
		_uniqueID = Utilities.replaceIfNull(	in.readString(),
				"");
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return _address;
	}

	/**
	 * @param address the _address to set
	 */
	public void setAddress(String address) {
		_address = address;
	}

	/**
	 * @return whether chat is allowed
	 */
	public boolean isChatAllowed() {
		return _chatAllowed;
	}

	/**
	 * @param chatAllowed the chatAllowed to set
	 */
	public void setChatAllowed(boolean chatAllowed) {
		_chatAllowed = chatAllowed;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return _code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		_code = code;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * @return the setGuestAllowed
	 */
	public boolean isGuestAllowed() {
		return _guestAllowed;
	}

	/**
	 * @param setGuestAllowed the setGuestAllowed to set
	 */
	public void setGuestAllowed(boolean setGuestAllowed) {
		_guestAllowed = setGuestAllowed;
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * @return the company as a JSON object
	 * @throws JSONException
	 */
	public JSONObject getInfo() throws JSONException {
		// Strings are written only when they are neither null nor empty. The three allowed flags
		// are always written, and the two queue flags only when true. A missing flag reads back as
		// false through the constructor's fallback, so a round trip keeps every flag.
		String companyAddress = getAddress();
		boolean companyChatAllowed = isChatAllowed();
		String companyCode = getCode();
		String companyDescription = getDescription();
		boolean companyGuestAllowed = isGuestAllowed();
		String companyName = getName();
		boolean companyQueueAllowed = isQueueAllowed();
		boolean companyQueueGroupSelectionEnabled = isQueueGroupSelectionEnabled();
		boolean companyQueuePINNeeded = isQueuePINNeeded();
		String companyUniqueID = getUniqueID();

		JSONObject result = new JSONObject();

		if (!Strings.isNullOrEmptyString(companyAddress)) {
			result.put(	"address",
					companyAddress);
		}
		if (!Strings.isNullOrEmptyString(companyCode)) {
			result.put(	"code",
					companyCode);
		}
		if (!Strings.isNullOrEmptyString(companyDescription)) {
			result.put(	"description",
					companyDescription);
		}
		if (!Strings.isNullOrEmptyString(companyName)) {
			result.put(	"name",
					companyName);
		}
		if (!Strings.isNullOrEmptyString(companyUniqueID)) {
			result.put(	"id",
					companyUniqueID);
		}
		result.put(	"chatAllowed",
				companyChatAllowed);
		result.put(	"guestsAccepted",
				companyGuestAllowed);
		result.put(	"queueAllowed",
				companyQueueAllowed);
		if (companyQueueGroupSelectionEnabled == true) {
			result.put(	"company_queue_lists",
					true);
		}
		if (companyQueuePINNeeded == true) {
			result.put(	"company_queue_askpin",
					true);
		}

		return result;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * @return the queueAllowed
	 */
	public boolean isQueueAllowed() {
		return _queueAllowed;
	}

	/**
	 * @param queueAllowed the queueAllowed to set
	 */
	public void setQueueAllowed(boolean queueAllowed) {
		_queueAllowed = queueAllowed;
	}

	/**
	 * @return the queueGroupSelection
	 */
	public boolean isQueueGroupSelectionEnabled() {
		return _queueGroupSelectionEnabled;
	}

	/**
	 * @param isEnabled the queueGroupSelection to set
	 */
	public void setQueueGroupSelectionEnabled(boolean isEnabled) {
		_queueGroupSelectionEnabled = isEnabled;
	}

	/**
	 * @return the queuePINNeeded
	 */
	public boolean isQueuePINNeeded() {
		return _queuePINNeeded;
	}

	/**
	 * @param isNeeded the queuePINNeeded to set
	 */
	public void setQueuePINNeeded(boolean isNeeded) {
		_queuePINNeeded = isNeeded;
	}

	/**
	 * @return the uniqueID
	 */
	public String getUniqueID() {
		return _uniqueID;
	}

	/**
	 * @param uniqueID the uniqueID to set
	 */
	public void setUniqueID(String uniqueID) {
		_uniqueID = uniqueID;
	}

	/**
	 * @see Parcelable#writeToParcel(Parcel,
	 *      int)
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the contract with the Parcel constructor; adding a field means
		// adding it at the same place in both.
		parcel.writeString(_address);
		parcel.writeByte((byte) (_chatAllowed ? 1 : 0));
		parcel.writeString(_code);
		parcel.writeString(_description);
		parcel.writeByte((byte) (_guestAllowed ? 1 : 0));
		parcel.writeString(_name);
		parcel.writeByte((byte) (_queueAllowed ? 1 : 0));
		parcel.writeByte((byte) (_queueGroupSelectionEnabled ? 1 : 0));
		parcel.writeByte((byte) (_queuePINNeeded ? 1 : 0));
		parcel.writeString(_uniqueID);
	}

	public static Company newCompanyFromOldCompany(OldCompany oldCompany) {
		// Dereferences oldCompany at once, so a null argument throws; optCompanyFromOldCompany is
		// the null-tolerant form.
		Company result = new Company(oldCompany.getCode());

		result.setAddress(oldCompany.getAddress());
		result.setChatAllowed(oldCompany.isChatAllowed());
		result.setGuestAllowed(oldCompany.isGuestAllowed());
		result.setInfoText(oldCompany.getDescription());
		result.setName(oldCompany.getName());
		result.setQueueAllowed(oldCompany.isQueueAllowed());
		result.setQueueGroupSelectionEnabled(oldCompany.isQueueGroupSelectionEnabled());
		result.setQueuePINNeeded(oldCompany.isQueuePINNeeded());
		result.setUniqueID(oldCompany.getUniqueID());

		return result;
	}

	public static Company optCompanyFromOldCompany(OldCompany oldCompany) {
		if (oldCompany == null) {
			return null;
		}

		return newCompanyFromOldCompany(oldCompany);
	}

	public static OldCompany newOldCompanyFromCompany(Company company) {
		OldCompany result = new OldCompany();

		result.setAddress(company.getAddress());
		result.setChatAllowed(company.isChatAllowed());
		result.setCode(company.getCode());
		result.setDescription(company.getInfoText());
		result.setGuestAllowed(company.isGuestAllowed());
		result.setName(company.getName());
		result.setQueueAllowed(company.isQueueAllowed());
		result.setQueueGroupSelectionEnabled(company.isQueueGroupSelectionEnabled());
		result.setQueuePINNeeded(company.isQueuePINNeeded());
		// A null id from Company becomes "", keeping this field non-null.
		result.setUniqueID(Utilities.replaceIfNull(	company.getUniqueID(),
				""));

		return result;
	}

	public static OldCompany optOldCompanyFromCompany(Company company) {
		if (company == null) {
			return null;
		}

		return newOldCompanyFromCompany(company);
	}

	/**
	 * Android calls this creator to rebuild instances from a Parcel; it goes through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<OldCompany> CREATOR = new Parcelable.Creator<OldCompany>() {
		public OldCompany createFromParcel(Parcel in) {
			return new OldCompany(in);
		}

		public OldCompany[] newArray(int size) {
			return new OldCompany[size];
		}
	};
}
