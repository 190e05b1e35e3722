package com.dorvano.client.layout.adapters;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Diffs k7.c_2 rows. Unlike ItemDiffCallback, the constructor takes the old list first and the new
 * list second.
 */
public final class RowDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    final List newList;
    final List oldList;

    public RowDiffCallback(List list, ArrayList arrayList) {
        this.oldList = list;
        this.newList = arrayList;
    }

    @Override // DiffUtil.Callback
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        k7.c_2 rowItem = (k7.c_2) this.newList.get(newPosition);
        k7.c_2 rowItem2 = (k7.c_2) this.oldList.get(oldPosition);
        // Any two k7.a_2 rows match, and two k7.b_2 rows match when f and i both match. Rows of
        // mixed kinds never match.
        if ((rowItem instanceof k7.a_2) && (rowItem2 instanceof k7.a_2)) {
            return true;
        }
        if (rowItem instanceof k7.b_2) {
            k7.b_2 newRow = (k7.b_2) rowItem;
            if (rowItem2 instanceof k7.b_2) {
                k7.b_2 oldRow = (k7.b_2) rowItem2;
                if (Objects.equals(newRow.f, oldRow.f) && Objects.equals(newRow.i, oldRow.i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // DiffUtil.Callback
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        k7.c_2 rowItem = (k7.c_2) this.newList.get(newPosition);
        k7.c_2 rowItem2 = (k7.c_2) this.oldList.get(oldPosition);
        int newType = rowItem.a;
        int oldType = rowItem2.a;
        // Rows with different values of a never match, and no other field is read.
        if (newType != oldType) {
            return false;
        }
        if ((rowItem instanceof k7.a_2) && (rowItem2 instanceof k7.a_2)) {
            return Objects.equals(((k7.a_2) rowItem).b, ((k7.a_2) rowItem2).b);
        }
        if ((rowItem instanceof k7.b_2) && (rowItem2 instanceof k7.b_2)) {
            // f must be non-null on both rows.
            return Objects.equals(((k7.b_2) rowItem).f.M(), ((k7.b_2) rowItem2).f.M());
        }
        return false;
    }

    @Override // DiffUtil.Callback
    public final int getNewListSize() {
        return this.newList.size();
    }

    @Override // DiffUtil.Callback
    public final int getOldListSize() {
        return this.oldList.size();
    }
}
