package com.dorvano.data;

import com.dorvano.utilities.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCode {
	private String _code = null;

	private String _displayName = null;

	public SessionCode() {
		super();
	}

	public SessionCode(JSONObject info) {
		super();
		if (info == null) {
			return;
		}
		_code = JSON.optString(info, "code");
		_displayName = JSON.optString(info, "displayName");
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	/**
	 * Empty and null fields are left out, so an instance with neither value set yields an empty
	 * object.
	 */
	public JSONObject getInfo() throws JSONException {
		JSONObject result = new JSONObject();

		if (_code != null
				&& !_code
						.equals("")) {
			result.put(	"code",
					_code);
		}

		if (_displayName != null
				&& !_displayName
						.equals("")) {
			result.put(	"displayName",
					_displayName);
		}

		return result;
	}

	/**
	 * Equality rests on the code alone. Two entries with the same code but different display names
	 * are equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SessionCode))
			return false;

		SessionCode s = (SessionCode) object;

		return s.getCode().equals(getCode());
	}
}
