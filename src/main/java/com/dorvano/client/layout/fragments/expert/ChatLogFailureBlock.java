package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.util.Locale;

/**
 * Failure callback that only logs: the kind picks one of four messages, and the stored string is
 * placed into it. Nothing is retried or shown to the user, and the throwable is not included in
 * the log line.
 */
public final class ChatLogFailureBlock implements Blocks.FailureBlock {
    public final int kind;
    public final LogTagSupplier owner;
    public final String quoteId;

    public ChatLogFailureBlock(LogTagSupplier owner, String str, int i) {
        this.kind = i;
        this.owner = owner;
        this.quoteId = str;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public final void i(Throwable th) {
        int i = this.kind;
        String str = this.quoteId;
        LogTagSupplier logOwner = this.owner;
        // Kind 0 passes the argument array to Logger2 unformatted. Kinds 1 and 3 format the text
        // first. Kind 2 logs a warning rather than an error. Any kind above 2 logs the quote fetch
        // failure.
        switch (i) {
            case 0:
                int flag = ExpertChatRoomFragment.FLAG_NONE;
                Logger2.error(logOwner, "Failed to exit from chat room. [%s]", new Object[]{str});
                return;
            case 1:
                int flag2 = ExpertChatRoomFragment.FLAG_NONE;
                // Locale.US keeps the formatted text the same whatever the device locale is.
                Logger2.error(logOwner, String.format(Locale.US, "Failed to fetch quote context. [quoteID = '%s']", new Object[]{str}));
                return;
            case 2:
                int flag3 = ExpertChatRoomFragment.FLAG_NONE;
                Logger2.warning(logOwner, String.format(Locale.US, "Failed to send chat room writing message notification. [customerCode = '%s']", new Object[]{str}));
                return;
            default:
                int flag4 = ExpertChatRoomFragment.FLAG_NONE;
                Logger2.error(logOwner, String.format(Locale.US, "Failed to fetch quote. [quoteID = '%s']", new Object[]{str}));
                return;
        }
    }
}
