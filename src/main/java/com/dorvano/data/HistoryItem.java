package com.dorvano.data;

import com.dorvano.utilities.JSON;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * History entry built from and exported to JSON. It is not Parcelable and does not override
 * equals. date is exchanged as milliseconds since the epoch, both when read in the JSON
 * constructor and when written in getInfo.
 */
public class HistoryItem {

	//=====================================================================
	// Fields
	//=====================================================================
	//================================================
	// Company
	//================================================
	/**
	 * Gets or sets the name of the company.
	 */
	public String companyName = null;
	//================================================
	// Date
	//================================================
	/**
	 * Gets or sets the date associated with the event.
	 */
	public Date date = null;
	//================================================
	// Operator
	//================================================
	/**
	 * Gets or sets the name of the operator.
	 */
	public String operatorName = null;
	//================================================
	// User
	//================================================
	/**
	 * Gets or sets the user name.
	 */
	public String userName = null;

	//=====================================================================
	// Initializers
	//=====================================================================
	/**
	 * Creates an instance of the class without data.
	 */
	public HistoryItem() {

		//--------------------
		// Return.
		//--------------------
		return;

	}
	/**
	 * Creates an instance of the class.
	 * @param date The date of the assistance.
	 * @param userName The name of the customer.
	 * @param companyName The name of the company.
	 * @param operatorName The name of the expert.
	 */
	public HistoryItem(Date date, String userName, String companyName, String operatorName) {

		this.date = date;
		this.userName = userName;
		this.companyName = companyName;
		this.operatorName = operatorName;

	}
	/**
	 * Creates an instance of the class.
	 * @param info The JSON information with which to populate the instance.
	 */
	public HistoryItem(JSONObject info) {

		//--------------------
		// Validate info.
		//--------------------
		if (info == null) return;

		//--------------------
		// Setup instance.
		//--------------------
		//==============================
		// date
		//==============================
		if (! info.has("date")) {}
		else {
			// Milliseconds.
			this.date = new Date(JSON.getLong(info, "date"));
		}
		//==============================
		// companyName
		//==============================
		// String.
		this.companyName = JSON.optString(info, "companyName");
		//==============================
		// operatorName
		//==============================
		// String.
		this.operatorName = JSON.optString(info, "operatorName");
		//==============================
		// userName
		//==============================
		// String.
		this.userName = JSON.optString(info, "userName");

	}

	//=====================================================================
	// Methods
	//=====================================================================
	/***
	 * Gets the information collection for the instance.
	 * @return The information collection for the instance.
	 * @throws JSONException
	 */
	public JSONObject getInfo() throws JSONException {

		// Null or empty strings and a null date are left out of the object instead of being
		// written as empty values.
		JSONObject info = null;

		//--------------------
		// Setup information.
		//--------------------
		// Create instance.
		info = new JSONObject();
		//==============================
		// companyName
		//==============================
		if (this.companyName == null || this.companyName.equals("")) {}
		else
		{
			// String.
			info.put("companyName", this.companyName);
		}
		//==============================
		// date
		//==============================
		if (this.date == null) {}
		else {
			// Milliseconds.
			info.put("date", this.date.getTime());
		}
		//==============================
		// operatorName
		//==============================
		if (this.operatorName == null || this.operatorName.equals("")) {}
		else {
			// String.
			info.put("operatorName", this.operatorName);
		}
		//==============================
		// userName
		//==============================
		if (this.userName == null || this.userName.equals("")) {}
		else {
			// String.
			info.put("userName", this.userName);
		}

		// Returns an empty object when no field is set.
		return info;

	}
}
