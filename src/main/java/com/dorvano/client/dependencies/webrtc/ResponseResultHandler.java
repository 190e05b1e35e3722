/*
 * Routes a JSON assistance response to the call screen and also serves as a storage update. a_5
 * reads the success flag. On true, the CallActivity receives the message ID with no error.
 * Otherwise it receives an Error built from the response's error code (2 when absent) and its
 * error text. applyTo stores the same string and JSON object through putCustomer.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.JsonUtils;

import org.json.JSONObject;

public final class ResponseResultHandler implements Utilities.IfLetBlock, StorageUpdate
{
	/**
	 * Passed as the message ID in a_5 and as the first argument of putCustomer in applyTo.
	 */
	public final String email;
	public final JSONObject password;

	public ResponseResultHandler(final AssistanceContext client,
		final JSONObject result, final String data)
	{
		// This constructor takes the JSON before the string, the reverse order of the second
		// constructor.
		this.password = result;
		this.email = data;
	}

	public ResponseResultHandler(final String result, final JSONObject data)
	{
		this.email = result;
		this.password = data;
	}

	@Override
	public final void a_5(final Object object)
	{
		final CallControl call = (CallControl)object;

		final JSONObject event = this.password;
		final String telemetry = "success";

		final boolean result = JsonUtils.getBoolean(telemetry, event);
		final String msgid = this.email;

		if( result )
		{
			((CallActivity)call).onAssistanceResponse(msgid, true, null);
		}
		else
		{
			final String telemetry1 = "errorcode";
			final Integer errorcode = JsonUtils.getInteger(telemetry1, event);

			final int error = 2;
			// A missing errorcode falls back to 2; for example, a response with success false and
			// no errorcode yields an Error with code 2.
			final int code = (errorcode != null) ? errorcode : error;

			// Null when the response has no errortext.
			final String errorinfo = JsonUtils.getString(event, "errortext", null);
			final String domain = "AssistanceProtocolHandler";

			final Error error1 = new Error(code, domain, errorinfo, null);

			((CallActivity)call).onAssistanceResponse(msgid, false, error1);
		}
	}

	@Override
	public final boolean applyTo(final PreferenceStore store)
	{
		return PersistenceStore.putCustomer(this.email, this.password, store);
	}
}
