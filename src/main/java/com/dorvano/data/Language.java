package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * A language that chat messages and speech can be translated into, as the server lists them: its
 * display name, its ISO 639 code and its BCP 47 tag (e.g. "fr-FR"), from which tag takes the
 * language and region. A language known only by its ISO code (fromIsoCode) has no tag.
 */
public final class Language implements Parcelable
{
	public static final Parcelable.Creator<Language> CREATOR = new ParcelCreatorFactory(22);

	public final String name;
	public final String code;
	public final String bcp47;
	public final LanguageTag tag;
	/**
	 * The ISO language, whose string is the code.
	 */
	public final Locale language;

	public Language(String name, String bcp47, Language isoLanguage)
	{
		this.name = name;
		this.code = isoLanguage.code;
		this.bcp47 = (bcp47 == null) ? "" : bcp47;
		this.language = isoLanguage.language;
		this.tag = tagOf(this.code, this.bcp47);
	}

	private Language(String code)
	{
		this.language = new Locale(code);
		this.code = code;
		this.name = this.language.getDisplayLanguage(Locale.getDefault());
		this.bcp47 = "";
		this.tag = null;
	}

	public Language(Parcel parcel)
	{
		this.name = parcel.readString();
		this.code = parcel.readString();
		this.bcp47 = parcel.readString();
		this.language = new Locale(this.code);
		this.tag = tagOf(this.code, this.bcp47);
	}

	/**
	 * The language of a two- or three-letter ISO 639 code, or null for any other string.
	 */
	public static Language fromIsoCode(String code)
	{
		if (TextUtils.isEmpty(code))
		{
			return null;
		}
		String lowerCode = code.trim().toLowerCase(Locale.US);
		if (!Arrays.asList(Locale.getISOLanguages()).contains(lowerCode))
		{
			return null;
		}
		return new Language(lowerCode);
	}

	/**
	 * Reads a language as the server lists it ("name", "lang" and "bcp47"); null when the name or
	 * a valid ISO code is missing.
	 */
	public static Language fromJSON(JSONObject json)
	{
		String name = (json == null) ? null : json.optString("name", null);
		Language isoLanguage = (json == null) ? null : fromIsoCode(json.optString("lang", null));
		if (TextUtils.isEmpty(name) || (isoLanguage == null))
		{
			return null;
		}
		return new Language(name, json.optString("bcp47", ""), isoLanguage);
	}

	private static LanguageTag tagOf(String code, String bcp47)
	{
		if (TextUtils.isEmpty(bcp47))
		{
			return null;
		}
		String[] parts = bcp47.split("-");
		String region = (parts.length > 1) ? parts[parts.length - 1] : "";
		return new LanguageTag(code, region);
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof Language))
		{
			return false;
		}
		Language other = (Language)object;
		return TextUtils.equals(this.name, other.name) && TextUtils.equals(this.code, other.code) && TextUtils.equals(this.bcp47, other.bcp47);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(this.name, this.code, this.bcp47);
	}

	@Override
	public String toString()
	{
		return this.code;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.name);
		dest.writeString(this.code);
		dest.writeString(this.bcp47);
	}
}
