package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Only logs. The error is neither passed on nor rethrown, so no caller is told of the failure. Any
 * kind above 4 gets the chat channel messages text.
 */
public final class LoggingFailureBlock implements Blocks.FailureBlock
{
    public final int kind;
    public final LogTagSupplier logTag;

    public LoggingFailureBlock(LogTagSupplier logTag, int kind)
    {
        this.kind = kind;
        this.logTag = logTag;
    }

    @Override
    public final void i(Throwable error)
    {
        switch (this.kind) {
            case 0:
                Logger2.logError(logTag, "Failed to accept the assistance.");
                break;

            case 1:
                Logger2.logError(logTag, "Failed to deny the assistance.");
                break;

            case 2:
                Logger2.logError(logTag, "Failed to sign out on kicked.");
                break;

            case 3:
                Logger2.logError(logTag, "Failed to send logs on kicked.");
                break;

            case 4:
                Logger2.logError(logTag, "Failed to sign out on kicked.");
                break;

            default:
                Logger2.logError(logTag, "Failed to fetch chat channel messages initial batch.");
                break;
        }
    }

}
