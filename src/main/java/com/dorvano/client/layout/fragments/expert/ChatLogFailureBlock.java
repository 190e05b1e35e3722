package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

/**
 * Failure handler that only reports the error. The kind picks the message, and quoteId carries
 * whatever id that message needs: a room, a quote or a customer code.
 */
public final class ChatLogFailureBlock implements Blocks.FailureBlock {
    public final int kind;
    public final a8.c_2 owner;
    public final String quoteId;

    public ChatLogFailureBlock(a8.c_2 owner, String str, int i) {
        this.kind = i;
        this.owner = owner;
        this.quoteId = str;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public final void i(Throwable th) {
        int i = this.kind;
        String str = this.quoteId;
        a8.c_2 logOwner = this.owner;
        switch (i) {
            case 0:
                int flag = ChatFragment.FLAG_NONE;
                // Kind 0 passes the id as a separate argument, while the other kinds format the
                // string themselves.
                a8.l_2.j(logOwner, "Failed to exit from chat room. [%s]", new Object[]{str});
                return;
            case 1:
                int flag2 = ChatFragment.FLAG_NONE;
                // Locale.US keeps the formatted text independent of the device locale.
                a8.l_2.i(logOwner, String.format(Locale.US, "Failed to fetch quote context. [quoteID = '%s']", new Object[]{str}));
                return;
            case 2:
                int flag3 = ChatFragment.FLAG_NONE;
                a8.l_2.n(logOwner, String.format(Locale.US, "Failed to send chat room writing message notification. [customerCode = '%s']", new Object[]{str}));
                return;
            default:
                int flag4 = ChatFragment.FLAG_NONE;
                a8.l_2.i(logOwner, String.format(Locale.US, "Failed to fetch quote. [quoteID = '%s']", new Object[]{str}));
                return;
        }
    }
}
