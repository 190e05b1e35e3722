/*
 * Logs one fixed message carrying quoteId, chosen by kind: two error messages about a missing
 * quote and one debug message.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

public final class LoggingBlock implements Blocks.Block {
    public final int kind;
    public final LogTagSupplier logTag;
    public final String quoteId;

    public LoggingBlock(LogTagSupplier logTag, String quoteId, int kind) {
        this.kind = kind;
        this.logTag = logTag;
        this.quoteId = quoteId;
    }

    @Override
    public final void b() {
        int kind = this.kind;
        String quoteId = this.quoteId;
        LogTagSupplier logTag = this.logTag;
        switch (kind) {
            case 0:
                // Kind 0 reports a missing quote.
                Logger2.errorFormat(logTag, "Failed to fetch quote: missing quote in result. [quoteID = '%s']", new Object[]{quoteId});
                break;
            case 1:
                // Kind 1 formats the message itself with Locale.US and logs the quoteId value in
                // the customerCode slot at debug level.
                Object[] args = new Object[]{quoteId};
                Logger2.debug(logTag, String.format(Locale.US, "Chat room writing message notification sent. [customerCode = '%s']", args));
                break;
            // Every kind other than 0 and 1 reports a missing quote context.
            default:
                Logger2.errorFormat(logTag, "Failed to fetch quote context: missing quote in result. [quoteID = '%s']", new Object[]{quoteId});
        }

    }
}
