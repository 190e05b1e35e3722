package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Passes a request's result on to the caller's completion as it is: 0 whether a workflow or an
 * execution exists, 3 a fetched execution.
 */
public final class ResultForwardBlock implements Blocks.SuccessBlock {
    public final int kind;
    public final Blocks.Completion completion;

    public ResultForwardBlock(int kind, Blocks.Completion completion) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object result) {
        this.completion.executeWithResult(result);
    }
}
