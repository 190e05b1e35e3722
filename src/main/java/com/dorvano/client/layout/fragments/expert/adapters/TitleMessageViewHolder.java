/*
 * Message row that shows only a title label filled from the message text.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;
import android.widget.TextView;

import com.dorvano.client.R;

/**
 * {@link MessageViewHolder} for text-only items.
 */

public final class TitleMessageViewHolder extends MessageViewHolder {

    /**
     * Kept distinct from ChatCellViewHolder's view types 1 and 2.
     */
    public static final int VIEW_TYPE_TITLE = 0;

    private final TextView titleLabel;

    /**
     * Creates a new {@link TitleMessageViewHolder
     * instance}.
     *
     * @param rootView Root view.
     */

    public TitleMessageViewHolder(final View rootView) {
        super(rootView);
        titleLabel = rootView.findViewById(R.id.cell_title_label);
    }

    @Override
    public final void setText(final String val) {
        super.setText(val);
        if (titleLabel != null) {
            // A null value shows empty text; other text is upper-cased with the default locale, so
            // "today" shows as "TODAY".
            titleLabel.setText(val == null ? "" : val.toUpperCase());
        }
    }
}
