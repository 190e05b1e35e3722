package com.dorvano.client.dependencies.webrtc.activities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.core.managers.ExpertQuery;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Logs that the customer entered the company queue described by description, then hands the
 * server's reply on to the completion. The executor is the core manager's, the query the one sent.
 */
public final class SessionSuccessBlock implements Blocks.SuccessBlock {
    public final LogTagSupplier logTag;
    public final String description;
    public final Executor executor;
    public final ExpertQuery query;
    public final Blocks.Completion completion;
    public final int kind;

    public SessionSuccessBlock(LogTagSupplier logTag, String description, Executor executor, ExpertQuery query, Blocks.Completion completion, int kind) {
        this.logTag = logTag;
        this.description = description;
        this.executor = executor;
        this.query = query;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object result) {
        Logger2.info(logTag, "Entered company queue. [" + description + "]");
        completion.executeWithResult(result);
    }
}
