/*
 * Base for messages that carry a JSON object and go into a Parcel as a single string. A subclass
 * calls the Parcel constructor first and appends its own fields after the JSON string in
 * writeToParcel, as AssistanceOutgoingMessage does, so the base string is read first. A missing or
 * unparsable string is read back as an empty JSONObject rather than failing.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMessage extends AudioComponent implements Parcelable
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final JSONObject json;

    /**
     * Stores the given object as is; only the Parcel path substitutes an empty object.
     */
    public JsonMessage(final JSONObject json)
    { this.json = json; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof JsonMessage)) {
            return false;
        }
        final JsonMessage other = ((JsonMessage)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        if (!Objects.equals(this.json, other.json)) { return false; }
        /* </editor-fold> */
        return true;
    }

    /**
     * Writes the object's text form as one string, which the Parcel constructor parses back.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags)
    { out.writeString((this.json).toString()); }
    /* </editor-fold> */

    public JsonMessage(final Parcel in)
    { JSONObject _json;
        /* <editor-fold  desc="data"> */
        final String jsonPropertyRaw;
        /* <editor-fold  desc="jsonPropertyRaw"> */
        jsonPropertyRaw = in.readString();
        /* </editor-fold> */
        /* <editor-fold  desc="_json"> */
        if (jsonPropertyRaw != null)
        { try
        { _json = (new JSONObject(jsonPropertyRaw)); }
        catch (final JSONException e)
        { _json = (new JSONObject()); }}
        else { _json = (new JSONObject()); }
        /* </editor-fold> */
        /* </editor-fold> */
        /* <editor-fold  desc="var"> */
        this.json = _json;
        /* </editor-fold> */
    }
}
