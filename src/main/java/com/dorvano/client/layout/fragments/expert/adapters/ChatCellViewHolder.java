/*
 * Binds a chat message row: each setter stores its value through MessageViewHolder and then pushes
 * it into the matching view when the layout has one.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;

import java.util.Date;

/**
 * {@link MessageViewHolder} showing a date, an icon,
 * an image and the peer name.
 */

public final class ChatCellViewHolder extends MessageViewHolder {

    /**
     * View-type ids shared with TitleMessageViewHolder.VIEW_TYPE_TITLE, which is 0, so the three
     * values must stay distinct.
     */
    public static final int VIEW_TYPE_TEXT = 2;

    public static final int VIEW_TYPE_IMAGE = 1;

    /**
     * Any of these views is null when the inflated layout lacks its id, which is why the setters
     * check before use.
     */
    private final TextView dateLabel;
    private final ImageView iconView;
    private final ImageView imageView;
    private final TextView peerNameLabel;
    private final TextView fakePeerNameLabel;

    /**
     * Creates a new {@link ChatCellViewHolder
     * instance}.
     *
     * @param rootView Root view.
     */

    public ChatCellViewHolder(final View rootView) {
        super(rootView);
        dateLabel = rootView.findViewById(R.id.cell_date_label);
        iconView = rootView.findViewById(R.id.cell_icon_view);
        imageView = rootView.findViewById(R.id.cell_image_view);
        peerNameLabel = rootView.findViewById(R.id.cell_peer_name_label);
        fakePeerNameLabel = rootView.findViewById(R.id.fake_cell_peer_name_label);
    }

    @Override
    public final void setDate(final Date val) {
        // super.setDate clears the cached time when the date changes, so it must run before
        // getTime or the label would show the old time.
        super.setDate(val);
        if (dateLabel != null) {
            dateLabel.setText(getTime());
        }
    }

    @Override
    public final void setImage(final Bitmap val) {
        super.setImage(val);
        // The full image goes to the icon view, while the thumbnail goes to imageView in
        // setThumbnail.
        if (iconView != null) {
            if (val != null) {
                iconView.setImageBitmap(val);
            } else {
                // A null bitmap sets a transparent image, clearing whatever a recycled row showed
                // before.
                iconView.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public final void setPeerName(final String val) {
        super.setPeerName(val);
        if (peerNameLabel != null) {
            peerNameLabel.setText(val == null ? "" : val);
            // A null name hides both the real and the fake peer-name label; any non-null name,
            // even an empty one, shows both.
            peerNameLabel.setVisibility(val == null ? View.GONE : View.VISIBLE);
            fakePeerNameLabel.setVisibility(val == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void setThumbnail(final Bitmap val) {
        super.setThumbnail(val);
        if (imageView != null) {
            if (val != null) {
                imageView.setImageBitmap(val);
            } else {
                imageView.setImageResource(android.R.color.transparent);
            }
        }
    }
}
