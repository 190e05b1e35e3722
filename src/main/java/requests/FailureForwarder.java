package requests;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Hands a request's failure on to the caller's completion (kind 0: the sign-out), logging it under
 * the caller's tag.
 */
public final class FailureForwarder implements Blocks.FailureBlock
{
    private final LogTagSupplier logTag;
    private final Blocks.SimpleCompletion completion;
    private final int kind;

    public FailureForwarder(LogTagSupplier logTag, Blocks.SimpleCompletion completion, int kind)
    {
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void i(Throwable error)
    {
        Logger2.error(logTag, "Failed to sign out.");
        completion.executeWithError(error, false);
    }
}
