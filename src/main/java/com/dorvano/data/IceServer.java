/*
 * Mutable description of one ICE server: a Uri address, a username and a credential. They start as
 * two empty strings and Uri.EMPTY. Each value has two pairs of accessors that read and write the
 * same field. The object is written to a Parcel in the order username, url text, credential and
 * rebuilt in that order. No equality is defined, so instances compare by identity.
 */
package com.dorvano.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;

import java.util.Objects;

public final class IceServer extends AudioComponent implements Parcelable
{
    public static final Creator<IceServer> CREATOR = new ParcelCreatorFactory(17);


    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private String credential;
    private String username;
    private Uri url;

    /**
     * These defaults avoid nulls, so writeToParcel can call toString on the url, and the reader's
     * non-null checks pass for a fresh instance.
     */
    public IceServer()
    { this.username = ""; this.url = Uri.EMPTY; this.credential = ""; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final String getTypeName()
    { return "ICEServer"; }

    public final String getUsername()
    { return this.username; }

    public final Uri getUrl()
    { return this.url; }

    public final String getCredential()
    { return this.credential; }

    public final void setUsername(final String username)
    { this.username = username; }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        out.writeString((this.username));
        // The Uri is stored as its string form and rebuilt with Uri.parse on reading.
        out.writeString((this.url).toString());
        out.writeString(this.credential);
    }

    public final void setUrl(final Uri url)
    { this.url = url; }

    public final void setCredential(final String credential)
    { this.credential = credential; }

    // The same three values under the names of the earlier configuration parsing.
    public final String getUserName()
    { return this.username; }

    /**
     * Writes the same field as setUsername, so a change through either name is seen by both
     * getters.
     */
    public final void setUserName(final String userName)
    { this.username = userName; }

    public final Uri getURI()
    { return this.url; }

    public final void setURI(final Uri uri)
    { this.url = uri; }

    public final String getPassword()
    { return this.credential; }

    public final void setPassword(final String password)
    { this.credential = password; }
    /* </editor-fold> */

    public IceServer(final Parcel in)
    {
        {
            String _username;
            /* <editor-fold  desc="_username"> */
            _username = in.readString();
            // A null string in the parcel, as written for a null username, makes requireNonNull
            // throw NullPointerException instead of storing null.
            _username = Objects.requireNonNull(_username);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.username = _username;
            /* </editor-fold> */
        }
        {
            final String _urlRaw;
            /* <editor-fold  desc="_url"> */
            _urlRaw = in.readString();
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.url = Uri.parse(_urlRaw);
            /* </editor-fold> */
        }
        {
            java.lang.String _credential;
            /* <editor-fold  desc="_credential"> */
            _credential = in.readString();
            // The credential follows the same rule: a null read throws NullPointerException.
            _credential = Objects.requireNonNull(_credential);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.credential = _credential;
            /* </editor-fold> */
        }
    }
}
