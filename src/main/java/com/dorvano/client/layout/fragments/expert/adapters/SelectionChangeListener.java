package com.dorvano.client.layout.fragments.expert.adapters;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link CompoundButton.OnCheckedChangeListener
 * OnCheckedChangeListener} used to apply changes to the
 * owning {@link CheckableListAdapter adapter}'s selected
 * items.
 */

public final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final CheckBoxViewHolder holder;

    /**
     * Initializes a new {@link SelectionChangeListener
     * instance}.
     *
     * @param holder Owning view holder.
     */

    public SelectionChangeListener(final CheckBoxViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The item is looked up from the owner's list on each change rather than captured when the
        // listener was made.
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        final Object item = holder.owner.items.get(holder.getBindingAdapterPosition());
        // Also fires for setChecked calls made during binding. selectedItems is a set, so adding
        // or removing twice has no further effect.
        if (isChecked) {
            holder.owner.selectedItems.add(item);
        } else {
            holder.owner.selectedItems.remove(item);
        }
    }

}
