/*
 * Immutable pair of two strings, compared by value and passed as a Parcel, with EMPTY as a shared
 * instance holding two empty strings. The parcel form is the first string, then the second, and a
 * null read back becomes the empty string.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class StringPair implements Parcelable
{
    public static final Creator<StringPair> CREATOR = new ParcelCreatorFactory(8);

    /**
     * Because the fields are final, this one instance can be reused wherever a blank pair is
     * needed.
     */
    public static final StringPair EMPTY = new StringPair("", "");

    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final String first;
    public final String second;

    public StringPair(final String first, final String second)
    { this.first = first; this.second = second; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof StringPair)) {
            return false;
        }
        final StringPair other = ((StringPair)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        if (!Objects.equals(this.first, other.first)) { return false; }
        if (!Objects.equals(this.second, other.second)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.first);
        // The sum does not depend on order, so (a, b) and (b, a) hash alike while equals still
        // tells them apart.
        ret = Objects.hashCode(this.second) + ret;
        /* </editor-fold> */
        return ret;
    }

    /**
     * These are plain string writes and the reader turns a null into "", so a pair with a null
     * field comes back unequal to the original.
     */
    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    { out.writeString(this.first); out.writeString(this.second); }
    /* </editor-fold> */

    public StringPair(final Parcel in)
    {
        {
            java.lang.String _first;
            /* <editor-fold  desc="_first"> */
            _first = in.readString();
            // The fallback to empty text means an unparcelled pair never holds null.
            _first = ((_first != null) ? _first : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.first = _first;
            /* </editor-fold> */
        }
        {
            java.lang.String _second;
            /* <editor-fold  desc="_second"> */
            _second = in.readString();
            _second = ((_second != null) ? _second : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.second = _second;
            /* </editor-fold> */
        }
    }
}
