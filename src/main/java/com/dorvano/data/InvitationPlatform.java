package com.dorvano.data;

import android.text.TextUtils;

import com.dorvano.utilities.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a request's body. Kind 0: the text-to-speech body of an {@link InvitationVisibility},
 * {"input": {"text"}, "voice": {"languageCode", "bcp47", "clientLocale"}, "audioConfig": {"audioEncoding"}},
 * asking for 16-bit linear audio as the speech recognition requests send.
 */
public final class InvitationPlatform implements JSON.Builder
{
	private final Object value;
	private final int kind;

	public InvitationPlatform(Object value, int kind)
	{
		this.value = value;
		this.kind = kind;
	}

	@Override
	public void build(JSONObject json) throws JSONException
	{
		switch (this.kind)
		{
			default:
			{
				InvitationVisibility request = (InvitationVisibility) this.value;
				JSONObject input = new JSONObject();
				input.put("text", request.text);
				json.put("input", input);

				JSONObject voice = new JSONObject();
				Language target = request.targetLanguage;
				voice.put("languageCode", target.code);
				if (!TextUtils.isEmpty(target.bcp47))
					voice.put("bcp47", target.bcp47);
				if (request.userLanguage != null)
					voice.put("clientLocale", request.userLanguage.code);
				json.put("voice", voice);

				JSONObject audioConfig = new JSONObject();
				audioConfig.put("audioEncoding", "LINEAR16");
				json.put("audioConfig", audioConfig);
				break;
			}
		}
	}
}
