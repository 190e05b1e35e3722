/*
 * Header-row holder that finds its icon view once, so each bind sets the drawable directly.
 */
package com.dorvano.client.layout.drawer;

import android.view.View;
import android.widget.ImageView;

import com.dorvano.client.R;

public final class HeaderViewHolder extends BaseViewHolder {
    public final ImageView iconView;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.imageView);
    }
}
