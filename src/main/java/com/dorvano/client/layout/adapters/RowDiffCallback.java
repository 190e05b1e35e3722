package com.dorvano.client.layout.adapters;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageRowType;

import rows.DateRow;
import rows.MessageRow;
import rows.RowItem;

/**
 * Diffs chat room rows. Unlike ItemDiffCallback, the constructor takes the old list first and the new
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
        RowItem rowItem = (RowItem) this.newList.get(newPosition);
        RowItem rowItem2 = (RowItem) this.oldList.get(oldPosition);
        // Any two date rows match, and two message rows match when message and quoteMessage both match. Rows of
        // mixed kinds never match.
        if ((rowItem instanceof DateRow) && (rowItem2 instanceof DateRow)) {
            return true;
        }
        if (rowItem instanceof MessageRow) {
            MessageRow newRow = (MessageRow) rowItem;
            if (rowItem2 instanceof MessageRow) {
                MessageRow oldRow = (MessageRow) rowItem2;
                if (Objects.equals(newRow.message, oldRow.message) && Objects.equals(newRow.quoteMessage, oldRow.quoteMessage)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // DiffUtil.Callback
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        RowItem rowItem = (RowItem) this.newList.get(newPosition);
        RowItem rowItem2 = (RowItem) this.oldList.get(oldPosition);
        MessageRowType newType = rowItem.type;
        MessageRowType oldType = rowItem2.type;
        // Rows of different types never match.
        if (newType != oldType) {
            return false;
        }
        if ((rowItem instanceof DateRow) && (rowItem2 instanceof DateRow)) {
            return Objects.equals(((DateRow) rowItem).roomName, ((DateRow) rowItem2).roomName);
        }
        if ((rowItem instanceof MessageRow) && (rowItem2 instanceof MessageRow)) {
            // message must be non-null on both rows.
            return Objects.equals(((MessageRow) rowItem).message.getClientId(), ((MessageRow) rowItem2).message.getClientId());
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
