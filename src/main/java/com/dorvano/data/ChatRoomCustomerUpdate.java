/*
 * Immutable record of an update to a customer chat room: a room identifier, an optional update
 * time and an active flag. It compares by value and travels as a Parcel. writeToParcel and the
 * Parcel constructor must keep the same layout: the room identifier, a presence flag, the time in
 * milliseconds only when present, then the active flag.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import hashing.HashCodes;

import java.util.Date;
import java.util.Objects;

public final class ChatRoomCustomerUpdate extends AudioComponent implements Cloneable, Parcelable
{
    public static final Creator<ChatRoomCustomerUpdate> CREATOR = new ParcelCreatorFactory(6);

    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private final boolean active;
    /**
     * May be null; the Parcel form marks its absence with a flag instead of writing a time.
     */
    private final Date updatedAt;
    private final String roomId;

    public ChatRoomCustomerUpdate(final String roomId, final Date updatedAt, final boolean active)
    {
        this.roomId = roomId;
        this.updatedAt = updatedAt;
        this.active = active;
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof ChatRoomCustomerUpdate)) {
            return false;
        }
        final ChatRoomCustomerUpdate other = ((ChatRoomCustomerUpdate)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        // The cheap boolean comparison comes first; null room identifiers or times compare equal
        // through Objects.equals.
        if (this.active != other.active) { return false; }
        if (!Objects.equals(this.roomId, other.roomId)) { return false; }
        if (!Objects.equals(this.updatedAt, other.updatedAt)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.roomId);
        // Adds the time hash to the room hash, then folds in the active flag through
        // HashCodes.combine.
        ret = HashCodes.combine(Objects.hashCode(this.updatedAt) + ret, this.active);
        /* </editor-fold> */
        return ret;
    }

    @Override
    public final String getTypeName()
    { return "ChatRoomCustomerUpdate"; }

    public final String getRoomId()
    { return this.roomId; }

    public final boolean isActive()
    { return this.active; }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        out.writeString(this.roomId);
        // The flag goes before the time so a null date can be restored as null; without it the
        // reader could not tell whether a long follows.
        final boolean updatedAtPresent = (this.updatedAt != null);
        Utilities.writeBooleanToParcel(out, updatedAtPresent);
        if (updatedAtPresent) {
            final Date updatedAt = this.updatedAt;
            // Only the milliseconds since the epoch are stored, and the reader rebuilds an equal
            // Date from them.
            out.writeLong(updatedAt.getTime());
        }
        Utilities.writeBooleanToParcel(out, this.active);
    }
    /* </editor-fold> */

    public ChatRoomCustomerUpdate(final Parcel in)
    {
        {
            String _roomId;
            /* <editor-fold  desc="_roomId"> */
            _roomId = in.readString();
            // A null read back becomes the empty string, so a room written with a null identifier
            // returns with "" and no longer equals its source.
            _roomId = ((_roomId != null) ? _roomId : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.roomId = _roomId;
            /* </editor-fold> */
        }

        /* <editor-fold  desc="updatedAtPresent"> */
        {
            // The long is read only when the flag says one was written, which keeps the read of
            // the active flag aligned.
            final boolean updatedAtPresent;
            /* <editor-fold  desc="updatedAtPresent"> */
            updatedAtPresent = Utilities.readBooleanFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="updatedAt"> */
            this.updatedAt = (updatedAtPresent ? (new Date(in.readLong())) : null);
            /* </editor-fold> */
        }
        /* </editor-fold> */

        /* <editor-fold  desc="_active"> */
        {
            final boolean _active;
            /* <editor-fold  desc="_active"> */
            _active = Utilities.readBooleanFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.active = _active;
            /* </editor-fold> */
        }
        /* </editor-fold> */
    }
}
