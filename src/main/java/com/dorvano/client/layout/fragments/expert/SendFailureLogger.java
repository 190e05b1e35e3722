/*
 * Logs a failed chat send with its message text: index 0 logs an image message failure and any
 * other index logs a text message failure. The value is cast to String, so a value of another type
 * throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.functions.MessageConsumer;

public final class SendFailureLogger implements MessageConsumer {
    public final int index;
    public final LogTagSupplier logTag;

    public SendFailureLogger(final LogTagSupplier logTag, int index) {
        this.index = index;
        this.logTag = logTag;
    }

    @Override
    public final void accept(final Object value) {
        String message = (String) value;
        if(this.index != 0) {
            Logger2.logFormatted(this.logTag, "Failed to send chat text message: %s.", message);
            return;
        }

        Logger2.logFormatted(this.logTag, "Failed to send chat image message: %s.", message);
    }
}
