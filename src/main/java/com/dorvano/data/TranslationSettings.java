package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

/**
 * Translation settings of a chat room or assistance: the company's (expert's) language and the
 * customer's, whether voice is detected and whether speech is recorded for it. Translation is
 * enabled when both languages are set. The other language fields name the same two languages as
 * each side sees them: incoming/remote is the customer's for the expert, incoming is the expert's
 * for the customer.
 */
public final class TranslationSettings implements Parcelable
{
	public static final Parcelable.Creator<TranslationSettings> CREATOR = new ParcelCreatorFactory(23);

	public static final TranslationSettings DISABLED = new TranslationSettings(null, null, false, false);
	public static final TranslationSettings DEFAULT = DISABLED;
	public static final TranslationSettings INITIAL = DISABLED;

	public final Language companyLanguage;
	public final Language customerLanguage;
	public final boolean enabled;

	/** Whether voice is detected; carried over when only the languages change. */
	public final boolean extraOptions;
	public final boolean voiceDetection;
	public final boolean detectionEnabled;

	/** Whether speech is recorded for translation; carried over when only the languages change. */
	public final boolean extraData;
	public final boolean recordingEnabled;

	// The company's language seen from the expert's side, and the customer's.
	public final Language localLanguage;
	public final Language remoteLanguage;
	public final Language outgoingLanguage;
	public final Language incomingLanguage;
	// The expert's language seen from the customer's side, and the customer's.
	public final Language incoming;
	public final Language outgoing;

	public TranslationSettings(Language companyLanguage, Language customerLanguage, boolean voiceDetection, boolean recordingEnabled)
	{
		this.companyLanguage = companyLanguage;
		this.customerLanguage = customerLanguage;
		this.enabled = (companyLanguage != null) && (customerLanguage != null);
		this.extraOptions = this.voiceDetection = this.detectionEnabled = voiceDetection;
		this.extraData = this.recordingEnabled = recordingEnabled;
		this.localLanguage = this.outgoingLanguage = this.incoming = companyLanguage;
		this.remoteLanguage = this.incomingLanguage = this.outgoing = customerLanguage;
	}

	public TranslationSettings(Parcel parcel)
	{
		this(Utilities.readOptionalTypedObjectFromParcel(parcel, Language.CREATOR),
				Utilities.readOptionalTypedObjectFromParcel(parcel, Language.CREATOR),
				Utilities.readBooleanFromParcel(parcel),
				Utilities.readBooleanFromParcel(parcel));
	}

	/**
	 * Reads the settings the server sends: the languages as ISO codes with their BCP 47 tags
	 * ("company_lang", "company_bcp47", "customer_lang", "customer_bcp47"), either in a nested
	 * "translation" object (nested) or beside the flags, and the flags "voice_detection" and
	 * "tts_stt_status". A null object gives the disabled settings.
	 */
	public static TranslationSettings fromJson(JSONObject json, boolean nested)
	{
		if (json == null)
		{
			return DISABLED;
		}
		JSONObject languages = nested ? json.optJSONObject("translation") : json;
		Language company = languageOf(languages, "company_lang", "company_bcp47");
		Language customer = languageOf(languages, "customer_lang", "customer_bcp47");
		return new TranslationSettings(company, customer, json.optBoolean("voice_detection", false), json.optBoolean("tts_stt_status", false));
	}

	private static Language languageOf(JSONObject json, String codeKey, String bcp47Key)
	{
		if (json == null)
		{
			return null;
		}
		Language isoLanguage = Language.fromIsoCode(json.optString(codeKey, null));
		return (isoLanguage == null) ? null : new Language(isoLanguage.name, json.optString(bcp47Key, ""), isoLanguage);
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof TranslationSettings))
		{
			return false;
		}
		TranslationSettings other = (TranslationSettings)object;
		return java.util.Objects.equals(this.companyLanguage, other.companyLanguage)
				&& java.util.Objects.equals(this.customerLanguage, other.customerLanguage)
				&& (this.voiceDetection == other.voiceDetection)
				&& (this.recordingEnabled == other.recordingEnabled);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(this.companyLanguage, this.customerLanguage, this.voiceDetection, this.recordingEnabled);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Utilities.writeOptionalTypedObjectToParcel(dest, this.companyLanguage, flags);
		Utilities.writeOptionalTypedObjectToParcel(dest, this.customerLanguage, flags);
		Utilities.writeBooleanToParcel(dest, this.voiceDetection);
		Utilities.writeBooleanToParcel(dest, this.recordingEnabled);
	}
}
