package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Hands a failure on to a completion, a Blocks.SimpleCompletion or a Blocks.Completion, as it is.
 */
public final class CompletionFailureBlock implements Blocks.FailureBlock {
    public final int kind;
    public final Object completion;

    public CompletionFailureBlock(Object completion, int kind) {
        this.kind = kind;
        this.completion = completion;
    }

    public CompletionFailureBlock(int kind, Object completion) {
        this(completion, kind);
    }

    @Override
    public final void i(Throwable error) {
        if (completion instanceof Blocks.SimpleCompletion) {
            ((Blocks.SimpleCompletion) completion).executeWithError(error);
        } else if (completion instanceof Blocks.Completion) {
            ((Blocks.Completion<?>) completion).executeWithError(error);
        }
    }
}
