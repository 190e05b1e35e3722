package com.dorvano.client.layout.fragments.expert.adapters;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.data.Dates;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Base holder for message rows. Stores the message fields, caches the formatted time, and holds
 * its adapter only weakly.
 */
public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Locale and time zone are read once at class load. Later changes to the defaults are not
     * picked up.
     */
    private static final DateFormat TIME_FORMAT;

    static {
        final DateFormat result = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        result.setTimeZone(TimeZone.getDefault());
        TIME_FORMAT = result;
    }

    private Date date;
    private TextRange attachment;
    private String formattedTime;
    private String peerName;
    private Bitmap image;
    private Bitmap thumbnail;
    private Uri imageUri;
    private String text;
    private final ViewGroup messageView;
    private WeakReference<ExpertMessageAdapter> owner;

    /**
     * Initializes a new {@link MessageViewHolder
     * instance}.
     *
     * @param rootView Root view.
     */

    public MessageViewHolder(final View rootView) {
        super(rootView);
        messageView = rootView.findViewById(R.id.message_view);
        if (messageView != null) {
            // The click goes through RowClickListener with id 3, which reaches its message branch.
            // Layouts without R.id.message_view get no click listener.
            messageView.setOnClickListener(new RowClickListener(this, 3));
        }
    }

    /**
     * Receives the date {@link Date value} for the
     * current message.
     *
     * @param val Date.
     */

    public void setDate(final Date val) {
        boolean same;
        // An equal date, including two nulls, keeps the cached time. A new date clears the cache
        // so that getTime formats it again.
        same = Objects.equals(date, val);
        if (same) {
            return;
        }
        date = val;
        formattedTime = null;
    }

    /**
     * Receives the display name of the message peer.
     *
     * @param name Peer name.
     */

    public void setPeerName(final String name) {
        peerName = name;
    }

    /**
     * Receives the {@link Bitmap current image value},
     * if any.
     *
     * @param val Bitmap.
     */

    public void setImage(final Bitmap val) {
        image = val;
    }

    /**
     * Receives the thumbnail {@link Bitmap image value}
     * for the current message.
     *
     * @param val Bitmap.
     */

    public void setThumbnail(final Bitmap val) {
        thumbnail = val;
    }

    /**
     * Receives the {@link Uri image URI} for the
     * current message.
     *
     * @param val URI.
     */

    public void setImageUri(final Uri val) {
        imageUri = val;
    }

    /**
     * Receives the attachment
     * {@link TextRange tag}, if
     * any.
     *
     * @param val Tag.
     */

    public void setAttachment(final TextRange val) {
        attachment = val;
    }

    /**
     * Receives the {@link String text value} for the
     * current message.
     *
     * @param val Value.
     */

    public void setText(final String val) {
        text = val;
    }

    /**
     * Returns the current
     * {@link ExpertMessageAdapter
     * owner}, if any.
     *
     * @return {@link ExpertMessageAdapter Owner}, or
     * {@code null} if it is no longer available or not
     * set.
     */

    public final ExpertMessageAdapter getOwner() {
        // Null if the owner was never set or has been collected.
        return owner == null ? null : owner.get();
    }

    /**
     * Sets the owning {@link ExpertMessageAdapter adapter}.
     *
     * @param val Adapter.
     */

    public final void setOwner(final ExpertMessageAdapter val) {
        // Skips making a new weak reference when the owner is unchanged.
        if (getOwner() == val) {
            return;
        }
        owner = new WeakReference<>(val);
    }

    /**
     * Gets the display name for the current message
     * peer, if any.
     *
     * @return String.
     */

    public final String getPeerName() {
        return peerName;
    }

    /**
     * Gets the time for the current message, or
     * "00:00" if it is undefined.
     *
     * @return String.
     */

    public final String getTime() {
        String result;
        result = formattedTime;
        if (result == null) {
            // Formatted once per date and cached. With no date, "00:00" stays cached until setDate
            // receives a different value.
            result = date != null ? Dates.stringFromDate(date, TIME_FORMAT) : "00:00";
            formattedTime = result;
        }
        return result;
    }

    /**
     * Returns the image URI for the current message,
     * if any.
     *
     * @return {@link Uri Uri}.
     */

    public final Uri getImageUri() {
        return imageUri;
    }

    /**
     * Returns the current attachment
     * {@link TextRange tag value},
     * if any.
     *
     * @return {@link TextRange Tag}.
     */

    public final TextRange getAttachment() {
        return attachment;
    }

    /**
     * Returns the text for the current message.
     *
     * @return String.
     */

    public final String getText() {
        return text;
    }
}
