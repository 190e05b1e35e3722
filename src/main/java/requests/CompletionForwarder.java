package requests;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Hands a request's outcome on to the caller's completion, logging it under the caller's tag.
 * Kind 1: the guest sign-up succeeded (the value is the new customer's secret); kind 2: it failed.
 */
public final class CompletionForwarder implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    private final LogTagSupplier logTag;
    private final Blocks.Completion completion;
    private final int kind;

    public CompletionForwarder(LogTagSupplier logTag, Blocks.Completion completion, int kind)
    {
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void a_5(Object value)
    {
        Logger2.info(logTag, "Customer guest signed up.");
        completion.executeWithResult(value);
    }

    @Override
    public void i(Throwable error)
    {
        Logger2.error(logTag, "Failed to sign up customer guest.");
        completion.executeWithError(error, false);
    }
}
