package com.dorvano.client.layout.fragments.customer;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * Runs when a quote request of the chat room ends, whatever its outcome, so the same id can be
 * asked for again. Kind 0 ends a quote context fetch (the id added with addVisibleId), kind 1 a
 * quote fetch (the id added with addPendingId).
 */
public final class WritingTask implements Blocks.Block {
    public final WeakReference<CustomerChatRoomFragment> roomRef;
    public final String uniqueId;
    public final int kind;

    public WritingTask(WeakReference<CustomerChatRoomFragment> roomRef, String uniqueId, int kind) {
        this.roomRef = roomRef;
        this.uniqueId = uniqueId;
        this.kind = kind;
    }

    @Override
    public void b() {
        final CustomerChatRoomFragment room = this.roomRef.get();
        if (room == null)
            return;
        if (this.kind == 0)
            room.removeWritingId(this.uniqueId);
        else
            room.removePendingId(this.uniqueId);
    }
}
