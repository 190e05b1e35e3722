/*
 * Mutable record of a customer waiting in a queue. The identifier, name, topic and enqueue time
 * are set through setters, and the channel is fixed at construction. Equality and hashing cover
 * all five fields. The Parcel layout is customer id, name, a presence flag followed by the time
 * only when present, topic, then channel; writeToParcel and the Parcel constructor must keep that
 * order.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;
import java.util.Objects;

public final class QueuedCustomer extends AudioComponent implements Cloneable, Parcelable
{
    public static final Creator<QueuedCustomer> CREATOR = new ParcelCreatorFactory(20);


    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private String customerId;
    private String topic;
    private String channel;
    private String customerName;
    private Date enqueuedAt;

    public QueuedCustomer(final String channel)
    {
        // Only the channel is set here; the other four fields stay null until their setters run.
        this.channel = channel;
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */

    public final void setCustomerName(final String customerName)
    { this.customerName = customerName; }

    public final void setEnqueuedAt(final Date enqueuedAt)
    { this.enqueuedAt = enqueuedAt; }

    public final void setTopic(final String topic)
    { this.topic = topic; }

    @Override
    public final int describeContents()
    { return 0; }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof QueuedCustomer)) {
            return false;
        }
        final QueuedCustomer other = ((QueuedCustomer)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        if (!Objects.equals(this.customerId, other.customerId)) { return false; }
        if (!Objects.equals(this.customerName, other.customerName)) { return false; }
        if (!Objects.equals(this.enqueuedAt, other.enqueuedAt)) { return false; }
        if (!Objects.equals(this.topic, other.topic)) { return false; }
        // The channel is compared last; all five fields use Objects.equals, so matching nulls
        // count as equal.
        if (!Objects.equals(this.channel, other.channel)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.customerId);
        ret = Objects.hashCode(this.customerName) + ret;
        ret = Objects.hashCode(this.enqueuedAt) + ret;
        ret = Objects.hashCode(this.topic) + ret;
        // Plain sum of the five hashes, with each null field adding 0 through Objects.hashCode;
        // overflow wraps as int addition does.
        ret = Objects.hashCode(this.channel) + ret;
        /* </editor-fold> */
        return ret;
    }

    @Override
    public final String getTypeName()
    { return "QueuedCustomer"; }

    public final String getCustomerId()
    { return this.customerId; }

    public final String getCustomerName()
    { return this.customerName; }

    public final Date getEnqueuedAt()
    { return this.enqueuedAt; }

    public final String getTopic()
    { return this.topic; }

    @Override
    public final void writeToParcel(final Parcel out, final int flags)
    {
        // Optional-string writes keep a null identifier, name and topic as null after reading.
        Utilities.writeOptionalStringToParcel(out, this.customerId);
        Utilities.writeOptionalStringToParcel(out, this.customerName);
        final boolean enqueuedAtPresent = (this.enqueuedAt != null);
        // A flag before the time lets a null date come back as null, since the reader takes the
        // long only when the flag is true.
        Utilities.writeBooleanToParcel(out, enqueuedAtPresent);
        if (enqueuedAtPresent) {
            final Date enqueuedAt = this.enqueuedAt;
            // Only the milliseconds since the epoch are stored, and the reader builds a new Date
            // from them.
            out.writeLong(enqueuedAt.getTime());
        }
        Utilities.writeOptionalStringToParcel(out, this.topic);
        // The channel uses a plain string write, so unlike the optional fields a null comes back
        // as "" through the reader's fallback.
        out.writeString(this.channel);
    }

    /**
     * Exposes the channel under a different name; there is no setter, so the channel is set only
     * by construction or by reading a parcel.
     */
    public final String getChannelName()
    { return this.channel; }

    public final void setCustomerId(final String customerId)
    { this.customerId = customerId; }
    /* </editor-fold> */

    public QueuedCustomer(final Parcel in)
    {
        {
            // Reads in writeToParcel's order: the topic must come after the date block, and the
            // channel comes last.
            java.lang.String _customerId;
            /* <editor-fold  desc="_customerId"> */
            _customerId = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.customerId = _customerId;
            /* </editor-fold> */
        }
        {
            java.lang.String _customerName;
            /* <editor-fold  desc="_customerName"> */
            _customerName = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.customerName = _customerName;
            /* </editor-fold> */
        }

        /* <editor-fold  desc="enqueuedAtPresent"> */
        {
            final boolean enqueuedAtPresent;
            /* <editor-fold  desc="enqueuedAtPresent"> */
            enqueuedAtPresent = Utilities.readBooleanFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="enqueuedAt"> */
            this.enqueuedAt = (enqueuedAtPresent ? (new Date(in.readLong())) : null);
            /* </editor-fold> */
        }
        /* </editor-fold> */
        {
            java.lang.String _topic;
            /* <editor-fold  desc="_topic"> */
            _topic = Utilities.readOptionalStringFromParcel(in);
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.topic = _topic;
            /* </editor-fold> */
        }
        {
            java.lang.String _channel;
            /* <editor-fold  desc="_channel"> */
            _channel = in.readString();
            // Null becomes the empty string, so a customer parcelled with a null channel returns
            // with "" and no longer equals the original.
            _channel = ((_channel != null) ? _channel : "");
            /* </editor-fold> */
            /* <editor-fold  desc="var"> */
            this.channel = _channel;
            /* </editor-fold> */
        }
    }
}
