package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Hands the result of a workflows request on to the caller's completion.
 */
public final class CompletionForwardBlock implements Blocks.SuccessBlock {
    public final int kind;
    public final Blocks.Completion completion;

    public CompletionForwardBlock(int kind, Blocks.Completion completion) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object result) {
        completion.executeWithResult(result);
    }
}
