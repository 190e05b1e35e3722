/*
 * Tells DiffUtil how two lists of Company differ: entries are the same item when their names
 * match, and unchanged when the Company objects are equal. The constructor takes the new list
 * first and the current list second.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.Company;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    public final List<Company> updatedItems;

    public final List<Company> currentItems;

    public ItemDiffCallback(List updatedItems, ArrayList currentItems) {
        this.updatedItems = updatedItems;
        this.currentItems = currentItems;
    }

    @Override // DiffUtil.Callback
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        return Objects.equals(this.updatedItems.get(newPosition), this.currentItems.get(oldPosition));
    }

    @Override // DiffUtil.Callback
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Every element must be non-null; two null names count as the same item.
        return Objects.equals(this.updatedItems.get(newPosition).name, this.currentItems.get(oldPosition).name);
    }

    @Override // DiffUtil.Callback
    public final int getOldListSize() {
        return this.currentItems.size();
    }

    @Override // DiffUtil.Callback
    public final int getNewListSize() {
        return this.updatedItems.size();
    }
}
