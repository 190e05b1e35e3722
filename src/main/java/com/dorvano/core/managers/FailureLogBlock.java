package com.dorvano.core.managers;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Logs that entering the company queue failed, then hands the error on to the completion.
 */
public final class FailureLogBlock implements Blocks.FailureBlock {
    public final String description;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;
    public final int kind;

    public FailureLogBlock(String description, LogTagSupplier logTag, Blocks.Completion completion, int kind) {
        this.description = description;
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void i(Throwable error) {
        Logger2.error(logTag, "Failed to enter company queue. [" + description + "]");
        completion.executeWithError(error);
    }
}
