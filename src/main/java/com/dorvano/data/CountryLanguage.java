/*
 * Value pair of an ISO 639 language code and an ISO 3166 country code. The constructor normalises
 * the language to lower case and the country to upper case, so equality and hashing compare
 * normalised strings. newFromCountryLanguageString parses a "language_country" text, checks both
 * parts against Locale's ISO lists, and toString writes the same form back. Parceling writes
 * country first, then language, which is the reverse of the constructor's argument order.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Locale;

public class CountryLanguage extends AppObject implements Copying, Parcelable
{
	public static final Parcelable.Creator<CountryLanguage> CREATOR = new Parcelable.Creator<>()
	{
		@Override public CountryLanguage createFromParcel(final Parcel in)
		{
			return new CountryLanguage(in);
		}

		@Override public CountryLanguage[] newArray(final int size)
		{
			return new CountryLanguage[size];
		}
	};

	@NonNull private String _iso3166CountryCode;
	@NonNull private String _iso639LanguageCode;

	public @NonNull String getISO3166CountryCode()
	{
		return _iso3166CountryCode;
	}

	public @NonNull String getISO639LanguageCode()
	{
		return _iso639LanguageCode;
	}

	/**
	 * Example: " EN_us " is trimmed and split to EN and us; both are in the ISO lists, so the
	 * result is language "en", country "US", and toString gives "en_US". A language part that is
	 * not in the list becomes empty, so "xx_US" yields just "US".
	 */
	public static @Nullable CountryLanguage newFromCountryLanguageString(final @Nullable String countryLanguageVal)
	{
		if (countryLanguageVal == null)
			return null;

		// The limit of 2 keeps everything after the first underscore as the country: "en_US_x"
		// gives "US_x", which fails the country check and is dropped.
		final String[] countryLanguageParts = countryLanguageVal.trim().split("_", 2);
		String iso639Language = countryLanguageParts[0];
		String iso3166Country = countryLanguageParts.length > 1 ? countryLanguageParts[1] : null;

		// The comparison ignores case, because Locale's lists are lower-case languages and
		// upper-case countries.
		if (Utilities.contains(Locale.getISOLanguages(), iso639Language, String::equalsIgnoreCase) == false)
			iso639Language = "";

		if (iso3166Country != null && Utilities.contains(Locale.getISOCountries(), iso3166Country, String::equalsIgnoreCase) == false)
			iso3166Country = null;

		return new CountryLanguage(iso639Language, Utilities.replaceIfNull(iso3166Country, ""));
	}

	public CountryLanguage()
	{
		this("", "");
	}

	public CountryLanguage(final @NonNull String iso639LanguageCode, final @NonNull String iso3166CountryCode)
	{
		super(false);

		// Case mapping uses Locale.US so that the result does not depend on the device locale,
		// where a rule such as Turkish dotted and dotless i would change letters.
		_iso3166CountryCode = iso3166CountryCode.toUpperCase(Locale.US);
		_iso639LanguageCode = iso639LanguageCode.toLowerCase(Locale.US);
	}

	public CountryLanguage(final Parcel in)
	{
		super(false);

		// Reads the country before the language, which mirrors writeToParcel.
		_iso3166CountryCode = Utilities.replaceIfNull(in.readString(), "");
		_iso639LanguageCode = Utilities.replaceIfNull(in.readString(), "");
	}

	@Override public int hashCode()
	{
		return Utilities.hashCode(getISO3166CountryCode()) + Utilities.hashCode(getISO639LanguageCode());
	}

	@Override public boolean equals(@Nullable final Object obj)
	{
		if ((obj instanceof CountryLanguage) == false)
			return false;

		if (this == obj)
			return true;

		final CountryLanguage other = (CountryLanguage)obj;

		if (Utilities.areObjectsEqual(getISO3166CountryCode(), other.getISO3166CountryCode()) == false)
			return false;

		if (Utilities.areObjectsEqual(getISO639LanguageCode(), other.getISO639LanguageCode()) == false)
			return false;

		return true;
	}

	@Override public String toString()
	{
		final String country = getISO3166CountryCode();
		final String language = getISO639LanguageCode();
		final boolean hasCountry = Strings.isEmptyString(country) == false;
		final boolean hasLanguage = Strings.isEmptyString(language) == false;

		// With only one part set, that part alone is returned; with both set, they are joined as
		// language_country.
		if (hasCountry == false && hasLanguage == false)
			return "";
		else if (hasCountry == false)
			return language;
		else if (hasLanguage == false)
			return country;
		else
			return String.format(Locale.US, "%s_%s", language, country);
	}

	@Override public CountryLanguage copy()
	{
		try
		{
			return (CountryLanguage)clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// If cloning is refused, the copy is rebuilt through CREATOR from the two parceled
			// strings.
			return Utilities.copy(this, CountryLanguage.CREATOR);
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(final Parcel out, final int flags)
	{
		out.writeString(getISO3166CountryCode());
		out.writeString(getISO639LanguageCode());
	}
}
