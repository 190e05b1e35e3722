package com.dorvano.client.layout.drawer;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DrawerDiffCallback extends DiffUtil.Callback {
    final List<DrawerItem> oldItems;
    final List<DrawerItem> newItems;
    final DrawerAdapter adapter;

    /**
     * Both lists are kept by reference; oldItems is the adapter's own list.
     */
    public DrawerDiffCallback(DrawerAdapter adapter, List<DrawerItem> oldItems, ArrayList<DrawerItem> newItems) {
        super();

        this.adapter = adapter;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    // region Callback

    // Same item check
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final var oldItem = oldItems.get(oldItemPosition);
        final var newItem = newItems.get(newItemPosition);

        // Rows are built anew on every submit, so a row is the same item when it shows an equal
        // header, or the same menu title in the same view type.
        if (oldItem instanceof HeaderItem && newItem instanceof HeaderItem) {
            return Objects.equals(((HeaderItem) oldItem).header, ((HeaderItem) newItem).header);
        }
        if (oldItem instanceof DividerItem && newItem instanceof DividerItem) {
            return oldItem.viewType == newItem.viewType
                && Objects.equals(((DividerItem) oldItem).item.getTitle(), ((DividerItem) newItem).item.getTitle());
        }
        return false;
    }

    // Same contents check
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final var oldItem = oldItems.get(oldItemPosition);
        final var newItem = newItems.get(newItemPosition);

        // Objects.equals is null-safe: two null rows count as equal and nothing throws.
        return Objects.equals(newItem, oldItem);
    }

    // New list size
    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    // Old list size
    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    // endregion
}
