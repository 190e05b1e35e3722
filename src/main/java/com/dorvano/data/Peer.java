/*
 * Mutable record of a peer held in four nullable string fields, each reachable through several
 * differently named accessors. The first name shares peerId, the last name shares peerName and the
 * unique ID shares peerAddress. The user name and operator share peerStatus. Writing through one
 * name changes what every alias returns. The record is written to a Parcel and rebuilt in the
 * fixed order peerId, peerName, peerAddress, peerStatus. No equals or hashCode is defined, so
 * peers with the same values are distinct in sets and maps.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

public final class Peer extends AudioComponent implements Parcelable
{

    public static final Creator<Peer> CREATOR = new ParcelCreatorFactory(19);


    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private String peerAddress;
    private String peerStatus;
    private String peerId;
    private String peerName;

    /**
     * All four fields start as null until their setters run.
     */
    public Peer()
    { }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */

    public final void setPeerAddress(final String peerAddress)
    { this.peerAddress = peerAddress; }

    public final void setPeerStatus(final String peerStatus)
    { this.peerStatus = peerStatus; }

    // The same values as the screens name them: the server's first name, last name, user
    // identifier and the requested property (operator name or user name); see
    // ErrorParser.parseUser.
    public final String getFirstName()
    { return this.peerId; }

    /**
     * Sets peerId, the same field that setPeerId writes and getPeerId reads.
     */
    public final void setFirstName(final String firstName)
    { this.peerId = firstName; }

    public final String getLastName()
    { return this.peerName; }

    /**
     * Sets peerName, which getPeerName also reads.
     */
    public final void setLastName(final String lastName)
    { this.peerName = lastName; }

    public final String getUniqueID()
    { return this.peerAddress; }

    /**
     * Sets peerAddress, which getPeerAddress also reads.
     */
    public final void setUniqueID(final String uniqueID)
    { this.peerAddress = uniqueID; }

    /**
     * Sets peerStatus, which getUserName, getOperator and getPeerStatus all return.
     */
    public final void setUserName(final String userName)
    { this.peerStatus = userName; }

    public final String getOperator()
    { return this.peerStatus; }

    public final String getUserName()
    { return this.peerStatus; }

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final String getTypeName()
    { return "Peer"; }

    public final String getPeerId()
    { return this.peerId; }

    public final String getPeerName()
    { return this.peerName; }

    public final String getPeerAddress()
    { return this.peerAddress; }

    public final String getPeerStatus()
    { return this.peerStatus; }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        // Optional-string writes let null fields survive the round trip as null; the order here
        // must match the Parcel constructor.
        Utilities.writeOptionalStringToParcel(out, this.peerId);
        Utilities.writeOptionalStringToParcel(out, this.peerName);
        Utilities.writeOptionalStringToParcel(out, this.peerAddress);
        Utilities.writeOptionalStringToParcel(out, this.peerStatus);
    }

    public final void setPeerId(final String peerId)
    { this.peerId = peerId; }

    public final void setPeerName(final String peerName)
    { this.peerName = peerName; }
    /* </editor-fold> */

    public Peer(final Parcel in)
    {
        {
            // Reads in the order writeToParcel wrote, id, name, address, status; a different order
            // would shift each value into the wrong field.
            java.lang.String _peerId;
            /* <editor-fold  desc="_peerId"> */
            _peerId = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.peerId = _peerId;
            /* </editor-fold> */
        }
        {
            java.lang.String _peerName;
            /* <editor-fold  desc="_peerName"> */
            _peerName = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.peerName = _peerName;
            /* </editor-fold> */
        }
        {
            java.lang.String _peerAddress;
            /* <editor-fold  desc="_peerAddress"> */
            _peerAddress = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.peerAddress = _peerAddress;
            /* </editor-fold> */
        }
        {
            java.lang.String _peerStatus;
            /* <editor-fold  desc="_peerStatus"> */
            _peerStatus = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.peerStatus = _peerStatus;
            /* </editor-fold> */
        }
    }
}
