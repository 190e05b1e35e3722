/*
 * Turns a failure into one log line and optionally forwards it. i checks for a completion first,
 * so the presence of a completion decides which kind table applies. The same number can mean
 * different requests in each table. For example, kind 2 means validating the queue PIN when there
 * is a completion and signing out on kick when there is none.
 */
package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Logs a failure. Built without a completion it only logs, and any kind above 4 gets the chat
 * channel messages text. Built with a completion (requests of ChatActionBlock) it logs the request
 * with its details and passes the error on to that completion.
 */
public final class LoggingFailureBlock implements Blocks.FailureBlock
{
    public final int kind;
    public final LogTagSupplier logTag;
    public final String details;
    public final Blocks.SimpleCompletion completion;

    /**
     * This constructor leaves details and completion null, which selects the log-only table in i.
     */
    public LoggingFailureBlock(LogTagSupplier logTag, int kind)
    {
        this(logTag, null, null, kind);
    }

    public LoggingFailureBlock(LogTagSupplier logTag, String details, Blocks.SimpleCompletion completion, int kind)
    {
        this.kind = kind;
        this.logTag = logTag;
        this.details = details;
        this.completion = completion;
    }

    /**
     * The first two arguments are swapped, and the call delegates to the other constructor
     * unchanged.
     */
    public LoggingFailureBlock(String details, LogTagSupplier logTag, Blocks.SimpleCompletion completion, int kind)
    {
        this(logTag, details, completion, kind);
    }

    @Override
    public final void i(Throwable error)
    {
        if (this.completion != null) {
            String request;
            switch (this.kind) {
                case 2:
                    request = "validate the queue PIN";
                    break;
                case 5:
                    request = "delete the chat channel";
                    break;
                case 8:
                    request = "exit the chat channel";
                    break;
                // Every kind other than 2, 5 and 8 is logged as entering the chat channel.
                default:
                    request = "enter the chat channel";
                    break;
            }
            // With kind 5 and details "id = 'x'" this logs Failed to delete the chat channel. [id
            // = 'x']. Null details print as null.
            Logger2.logError(logTag, "Failed to " + request + ". [" + details + "]");
            // The one-argument executeWithError is used here, and the return skips the log-only
            // table.
            this.completion.executeWithError(error);
            return;
        }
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

            // Kinds 2 and 4 log the same text.
            case 4:
                Logger2.logError(logTag, "Failed to sign out on kicked.");
                break;

            default:
                Logger2.logError(logTag, "Failed to fetch chat channel messages initial batch.");
                break;
        }
    }

}
