package com.dorvano.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assistance an expert call screen runs for, as ExpertActivity hands it on (in the
 * "com.dorvano.client.assistanceOperator" extra, as JSON): identifiers and session, the peer's
 * names, the expert's role ("host" or "lurker"), whether it is a meeting or is active ("true" or
 * "false"), the company and the draw colour.
 */
public final class ActionData
{
	public String assistanceId;
	/** The same identifier as read back from the JSON. */
	public String assistanceID;
	public String sessionId;
	public String sessionCode;
	public String sessionToken;
	public String firstName;
	public String lastName;
	public String operator;
	public String active;
	public String meeting;
	public String role;
	public String title;
	public String subtitle;
	public String payload;
	public String companyCode;
	public String customerCode;
	public String speech;
	public String drawings;
	public Integer color;

	public ActionData()
	{
	}

	/**
	 * Reads what toJson writes; a missing value stays null.
	 */
	public ActionData(JSONObject json)
	{
		this.assistanceId = this.assistanceID = optString(json, "assistanceid");
		this.sessionId = optString(json, "sessionid");
		this.sessionCode = optString(json, "sessioncode");
		this.sessionToken = optString(json, "sessiontoken");
		this.firstName = optString(json, "firstname");
		this.lastName = optString(json, "lastname");
		this.operator = optString(json, "operator");
		// The peer of the expert (ExpertActivity writes it as the operator) is the customer whose
		// code the call screen and the chat handler read.
		this.companyCode = this.customerCode = this.operator;
		this.active = optString(json, "active");
		this.meeting = optString(json, "meeting");
		this.role = optString(json, "role");
		this.title = optString(json, "title");
		this.subtitle = optString(json, "subtitle");
		this.payload = optString(json, "payload");
		this.speech = optString(json, "speech");
		this.drawings = optString(json, "drawings");
		this.color = json.has("color") ? json.optInt("color") : null;
	}

	private static String optString(JSONObject json, String key)
	{
		return json.isNull(key) ? null : json.optString(key, null);
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.putOpt("assistanceid", (this.assistanceId != null) ? this.assistanceId : this.assistanceID);
		json.putOpt("sessionid", this.sessionId);
		json.putOpt("sessioncode", this.sessionCode);
		json.putOpt("sessiontoken", this.sessionToken);
		json.putOpt("firstname", this.firstName);
		json.putOpt("lastname", this.lastName);
		json.putOpt("operator", this.operator);
		json.putOpt("active", this.active);
		json.putOpt("meeting", this.meeting);
		json.putOpt("role", this.role);
		json.putOpt("title", this.title);
		json.putOpt("subtitle", this.subtitle);
		json.putOpt("payload", this.payload);
		json.putOpt("speech", this.speech);
		json.putOpt("drawings", this.drawings);
		json.putOpt("color", this.color);
		return json;
	}
}
