/*
 * Language and country pair, such as en and US, that is parsed from text joined by an underscore,
 * printed back in that form, compared by value and passed as a Parcel. The two-string constructor
 * lowercases the language and uppercases the country. The Parcel constructor stores the strings
 * exactly as read. parse logs a warning and returns null for each kind of malformed input.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.t3_2;

import java.util.Locale;
import java.util.Objects;

import app.dispatch.Logger2;

public final class LanguageTag implements Parcelable
{
    private static final String LOG_TAG = "ISOLanguageTag";
    public static final Creator<LanguageTag> CREATOR = new ParcelCreatorFactory(18);

    /**
     * Splits the two parts in parse and joins them in toString.
     */
    private static final String SEPARATOR = "_";

    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final String country;
    public final String language;

    public LanguageTag(final String language, final String country)
    {
        // Locale.US keeps the case mapping independent of the device locale; a null argument
        // throws NullPointerException here.
        this.country = country.toUpperCase(Locale.US);
        this.language = language.toLowerCase(Locale.US);
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    public static void logParseFailure(final String cause, final String src)
    {
        // Details stay empty when no source string is given, and trim then drops the trailing
        // space that would follow the cause.
        final String details = ((src == null) ? "" : t3_2.l("[string = '", src, "']"));
        final int level = Logger2.level;
        Logger2.warn("ISOLanguageTag", ("Failed to parse string: " + cause + ". " + details).trim());
    }

    public static LanguageTag parse(final String str)
    {
        if (TextUtils.isEmpty(str))
        { return null; }

        // Limit 2 keeps everything after the first underscore as the country: " en_us " trims to
        // en and us and gives en_US, while "zh_Hant_TW" gives country HANT_TW.
        final String[] components = str.trim().split(LanguageTag.SEPARATOR, 2);
        // With no underscore, as in "en", there is only a single component.
        if (components.length < 2)
        {
            LanguageTag.logParseFailure(("not enough components"), str);
            return null;
        }

        final String language = components[0];
        if (TextUtils.isEmpty(language))
        {
            LanguageTag.logParseFailure(("missing language code"), str);
            return null;
        }

        final String country = components[1];
        // A trailing underscore, as in "en_", yields an empty second component, because a positive
        // split limit keeps it.
        if (TextUtils.isEmpty(country))
        {
            LanguageTag.logParseFailure(("missing country code"), str);
            return null;
        }

        return (new LanguageTag(language, country));
    }

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof LanguageTag)) {
            return false;
        }
        final LanguageTag other = ((LanguageTag)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        if (!Objects.equals(this.country, other.country)) { return false; }
        if (!Objects.equals(this.language, other.language)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.country);
        ret = Objects.hashCode(this.language) + ret;
        /* </editor-fold> */
        return ret;
    }

    /**
     * Language comes first, then country, the reverse of the Parcel order.
     */
    @Override
    public final java.lang.String toString()
    { return TextUtils.concat(this.language, LanguageTag.SEPARATOR, this.country).toString(); }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        // Country is written before language, and the Parcel constructor reads them in that order.
        out.writeString(this.country);
        out.writeString(this.language);
    }
    /* </editor-fold> */

    public LanguageTag(final Parcel in)
    {
        {
            String _country;
            /* <editor-fold  desc="_country"> */
            _country = in.readString();
            // A null string in the parcel throws NullPointerException.
            _country = Objects.requireNonNull(_country);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.country = _country;
            /* </editor-fold> */
        }
        {
            java.lang.String _language;
            /* <editor-fold  desc="_language"> */
            _language = in.readString();
            _language = Objects.requireNonNull(_language);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.language = _language;
            /* </editor-fold> */
        }
    }
}
