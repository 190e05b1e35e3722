/*
 * Immutable workflow identity, an identifier and a name. It can be built from a JSON object,
 * turned into a JSON object, compared by value and passed as a Parcel. fromJson reads the keys
 * name and _id, while toJson writes workflowID and workflowName, so the two methods use different
 * key sets. EMPTY holds two empty strings.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import utils.JsonUtils;

import app.dispatch.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class Workflow implements Parcelable
{
    public static final Workflow EMPTY = new Workflow("", "");
    public static final Creator<Workflow> CREATOR = new ParcelCreatorFactory(9);


    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final String workflowId;
    public final String workflowName;

    /**
     * The constructor takes the identifier first and the name second, the reverse of the Parcel
     * order.
     */
    public Workflow(final String workflowID, final String workflowName)
    { this.workflowName = workflowName; this.workflowId = workflowID; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    public static Workflow fromJson(final JSONObject object)
    {
        // A null object gives null rather than EMPTY, so callers must check the result.
        if (object == null)
        { return null; }

        // An empty string is passed as the fallback for each key.
        final String workflowName =
            JsonUtils.optString(object, ("name"), "");
        final String workflowId =
            JsonUtils.optString(object, ("_id"), "");

        return (new Workflow(workflowId, workflowName));
    }

    public final JSONObject toJson()
    {
        final JSONObject object;
        {
            JSONObject _object = null;

            try
            {
                // put declares JSONException, so the object is built inside try.
                _object = (new JSONObject());
                _object.put(("workflowID"), this.workflowId);
                _object.put(("workflowName"), this.workflowName);
            }
            catch (final JSONException e)
            {
                // On failure the partly built object is dropped, and the method falls through to
                // return a new empty JSONObject.
                Logger2.warn(("JSON"), ("Failed to prepare new JSON object."));
                _object = null;
            }

            object = _object;
        }
        // Never returns null: callers get either the filled object or an empty one.
        return (object == null) ? (new JSONObject()) : (object);
    }

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof Workflow)) {
            return false;
        }
        final Workflow other = ((Workflow)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        if (!Objects.equals(this.workflowName, other.workflowName)) { return false; }
        if (!Objects.equals(this.workflowId, other.workflowId)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.workflowName);
        // Sum of the two hashes, so swapping the name and the identifier gives the same hash.
        ret = Objects.hashCode(this.workflowId) + ret;
        /* </editor-fold> */
        return ret;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        // The name is written before the identifier; the Parcel constructor reads in that order
        // and turns a null read into "".
        out.writeString(this.workflowName);
        out.writeString(this.workflowId);
    }
    /* </editor-fold> */

    public Workflow(final Parcel in)
    {
        {
            String _workflowName;
            /* <editor-fold  desc="_workflowName"> */
            _workflowName = in.readString();
            _workflowName = ((_workflowName != null) ? _workflowName : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.workflowName = _workflowName;
            /* </editor-fold> */
        }
        {
            java.lang.String _workflowId;
            /* <editor-fold  desc="_workflowId"> */
            _workflowId = in.readString();
            _workflowId = ((_workflowId != null) ? _workflowId : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.workflowId = _workflowId;
            /* </editor-fold> */
        }
    }
}
