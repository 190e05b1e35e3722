/*
 * Holds one member row's title and three icons, and wires each icon to a RowClickListener. Ids 0,
 * 1 and 2 toggle admin rights, open the contact and delete the member.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class RemovableViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so that RowClickListener and DeferredAction can reach the adapter's items.
     */
    final RemovableListAdapter owner;
    public final TextView titleView;
    protected final ImageView adminIcon;
    protected final ImageView rightIcon;
    protected final ImageView deleteIcon;

    /**
     * Initializes a new {@link RemovableViewHolder
     * instance}.
     *
     * @param adapter Owning adapter.
     * @param rootView Root view containing text views,
     * images, etc.
     */

    public RemovableViewHolder(final RemovableListAdapter adapter, final View rootView) {
        super(rootView);
        owner = adapter;
        titleView = rootView.findViewById(R.id.title);
        adminIcon = rootView.findViewById(R.id.ivAdmin);
        // The icons are used without null checks, so removable_view_item must contain all three
        // ids.
        adminIcon.setOnClickListener(new RowClickListener(this, 0));
        rightIcon = rootView.findViewById(R.id.ivRight);
        rightIcon.setOnClickListener(new RowClickListener(this, 1));
        deleteIcon = rootView.findViewById(R.id.ivDelete);
        deleteIcon.setOnClickListener(new RowClickListener(this, 2));
    }
}
