/*
 * Runs a deferred callback through Utilities.IfLetBlock by combining the object passed to a_5 with
 * the adapter and argument captured at construction. For kind 0 it finds the range of visible
 * adapter positions from the RecyclerView's LinearLayoutManager and pushes the insets into each
 * visible container cell. The other kinds pass the stored argument to a fragment callback. All
 * three fields are final and set only in the constructor.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.adapters.viewholders.chat.room.BaseContainerViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerFragment;
import com.dorvano.data.SessionData;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Runs one of three actions chosen by kind. Kind 0 needs a ChatRoomAdapter, an Insets argument and
 * a RecyclerView. Kind 1 needs a SessionData argument, and any other kind an
 * AssistanceQueueExpert. For every kind except 0 the object must be a CustomerFragment.
 */
public final class ActionBlock implements Utilities.IfLetBlock {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final Object argument;

    public ActionBlock(RecyclerView.Adapter adapter, Object argument, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.argument = argument;
    }

    @Override // com.jackfelle.jfkit.utilities.Utilities.IfLetBlock
    public final void a_5(Object obj) {
        switch (this.kind) {
            case 0:
                ChatRoomAdapter chatRoomAdapter = (ChatRoomAdapter) this.adapter;
                Insets insets = (Insets) this.argument;
                RecyclerView recyclerView = (RecyclerView) obj;
                // Throws NullPointerException when the adapter is null; the adapter is not used
                // after this point.
                chatRoomAdapter.getClass();
                // Only a LinearLayoutManager can report visible positions here; any other layout
                // manager leaves textRange null, so no cell is updated.
                LinearLayoutManager linearLayoutManager = Utilities.castOrNull(LinearLayoutManager.class, recyclerView.getLayoutManager());
                TextRange textRange = null;
                if (linearLayoutManager != null) {
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // -1 is RecyclerView.NO_POSITION, which is returned when no item is visible;
                    // either end being -1 skips the update.
                    if (firstPosition != -1) {
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        if (lastPosition != -1) {
                            // Orders the two positions so that location is always the lower one
                            // and length stays positive.
                            if (firstPosition > lastPosition) {
                                int swap = firstPosition;
                                firstPosition = lastPosition;
                                lastPosition = swap;
                            }
                            // Length counts both ends, e.g. first 3 and last 7 give TextRange(3,
                            // 5), covering positions 3 through 7.
                            textRange = new TextRange(firstPosition, (lastPosition - firstPosition) + 1);
                        }
                    }
                }
                // Applies the insets to every visible chat room cell.
                if (textRange != null) {
                    int start = textRange.location;
                    for (int offset = 0; offset < textRange.length; offset++) {
                        // Positions without a bound holder, or holders of another type, come back
                        // null and are skipped.
                        BaseContainerViewHolder baseContainerViewHolder = Utilities.castOrNull(BaseContainerViewHolder.class, recyclerView.findViewHolderForAdapterPosition(start + offset));
                        if (baseContainerViewHolder != null) {
                            baseContainerViewHolder.setSpacing(insets);
                        }
                    }
                    return;
                }
                return;
            case 1:
                ((CustomerFragment) obj).onSessionSelected((SessionData) this.argument);
                return;
            // Covers every kind other than 0 and 1, including negative kinds.
            default:
                ((CustomerFragment) obj).onExpertSelected((AssistanceQueueExpert) this.argument);
                return;
        }
    }
}
