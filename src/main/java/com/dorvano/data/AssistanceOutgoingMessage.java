/*
 * Wraps a JSON payload together with a session identifier so the two can be compared by value and
 * written to a Parcel. The base class writes and reads the JSON string first, and this class then
 * appends or reads the session identifier, so both sides must keep that order.
 */
package com.dorvano.data;

import android.os.Parcel;

import java.util.Objects;

import org.json.JSONObject;

public final class AssistanceOutgoingMessage extends JsonMessage
{
    public static final Creator<AssistanceOutgoingMessage> CREATOR = new android.support.v4.media.a_2(29);

    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final String sessionId;

    public AssistanceOutgoingMessage(final String sessionId, final JSONObject json)
    {
        super(json);
        this.sessionId = sessionId;
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof AssistanceOutgoingMessage)) {
            return false;
        }
        // The base class check runs before the identity shortcut, so a differing payload returns
        // false first.
        final AssistanceOutgoingMessage other = ((AssistanceOutgoingMessage)o);
        /* <editor-fold  desc="equality"> */
        if (!super.equals(o)) { return false; }
        if (this == o) { return true; }
        if (!Objects.equals(this.sessionId, other.sessionId)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.json);
        // Adds the session hash to the payload hash; any overflow wraps, as int addition does in
        // Java.
        ret = Objects.hashCode(this.sessionId) + ret;
        /* </editor-fold> */
        return ret;
    }

    @Override
    public final String getTypeName()
    { return "AssistanceOutgoingProtocolMessage"; }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(this.sessionId);
    }
    /* </editor-fold> */

    public AssistanceOutgoingMessage(final Parcel in)
    {
        super(in);
        String _sessionId;
        /* <editor-fold  desc="_sessionId"> */
        _sessionId = in.readString();
        // A null read back, as written for a null session, becomes the empty string, so an
        // unparcelled message never holds null here.
        _sessionId = ((_sessionId != null) ? _sessionId : "");
        /* </editor-fold> */
        /* <editor-fold  desc="var"> */
        this.sessionId = _sessionId;
        /* </editor-fold> */
    }
}
