/*
 * Holds one session code with an optional display text and last-use date, and turns it into two
 * different JSON shapes. getInfo writes "code" and "displayName" and leaves out null or empty
 * values; the JSONObject constructor reads those same two keys back. toJsonObject writes
 * "customer_code", a formatted "date" and "text" instead. Equality and hashing look only at the
 * code, so entries with the same code but different text or date count as equal.
 */
package com.dorvano.data;

import com.dorvano.utilities.JSON;

import java.util.Date;

import utils.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCode {
	public String code = null;

	public String text = null;

	/**
	 * When the code was last used; entries read from the old format have none.
	 */
	public Date date = null;

	public SessionCode() {
		super();
	}

	/**
	 * Reads only the keys getInfo writes, so the date stays null; a null info leaves every field
	 * null.
	 */
	public SessionCode(JSONObject info) {
		super();
		if (info == null) {
			return;
		}
		this.code = JSON.optString(info, "code");
		this.text = JSON.optString(info, "displayName");
	}

	public SessionCode(String code, Date date, String text) {
		super();
		this.code = code;
		this.date = date;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplayName() {
		return text;
	}

	public void setDisplayName(String displayName) {
		text = displayName;
	}

	/**
	 * An empty string is treated like null, so an empty code gives an object without "code".
	 */
	public JSONObject getInfo() throws JSONException {
		JSONObject result = new JSONObject();

		if (code != null
				&& !code
						.equals("")) {
			result.put(	"code",
					code);
		}

		if (text != null
				&& !text
						.equals("")) {
			result.put(	"displayName",
					text);
		}

		return result;
	}

	/**
	 * The form the expert's recent session codes are stored in ("expert.last_session_codes"); a
	 * null date or text is left out.
	 */
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		try {
			result.put("customer_code", code);
			result.putOpt("date", (date == null) ? null : DateFormatter.toDateString(date, false));
			result.putOpt("text", text);
		} catch (JSONException e) {
			return result;
		}
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SessionCode))
			return false;

		SessionCode s = (SessionCode) object;

		// Two null codes are equal; this matches hashCode, which gives 0 for a null code.
		return (getCode() == null) ? s.getCode() == null : getCode().equals(s.getCode());
	}

	@Override
	public int hashCode() {
		return (code == null) ? 0 : code.hashCode();
	}
}
