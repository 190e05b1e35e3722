/*
 * Logs a fixed error message under the supplied tag when an operation fails, with the action code
 * choosing the message. The Throwable passed to i is not included in the log.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.audio.AudioRouterCallback;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class FailureLogBlock implements AudioRouterCallback, Blocks.FailureBlock {
    public final int action;
    public final LogTagSupplier logTag;

    public FailureLogBlock(LogTagSupplier logTag, int action) {
        this.action = action;
        this.logTag = logTag;
    }

    /**
     * Called with the failure's Throwable; only the chosen message text reaches Logger2.
     */
    @Override
    public void i(Throwable e) {
        switch (action) {
            case 1:
                Logger2.logError(logTag, "Failed to send logs.");
                break;

            case 2:
                Logger2.logError(logTag, "Failed to update chat room translation settings.");
                break;

            case 3:
                Logger2.logError(logTag, "Failed to update chat room translation settings.");
                break;

            // Code 0 and any code without its own case log the assistance-pause failure.
            default:
                Logger2.logError(logTag, "Failed to pause the assistance.");
                break;
        }
    }
}
