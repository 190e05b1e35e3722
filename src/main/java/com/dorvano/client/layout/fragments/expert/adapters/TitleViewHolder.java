/*
 * Row holder with one title view, read through a static accessor.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    public TitleViewHolder(final View rootView) {
        super(rootView);
        titleView = rootView.findViewById(R.id.title);
    }

    /**
     * Used by JoinableChannelAdapter to set the channel name, since the field is private.
     */
    public static TextView getTitleView(final TitleViewHolder holder) {
        return holder.titleView;
    }

}
