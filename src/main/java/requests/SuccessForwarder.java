package requests;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Tells the caller's completion that the request went through (kind 0: the sign-out), logging it
 * under the caller's tag.
 */
public final class SuccessForwarder implements Blocks.Block
{
    private final LogTagSupplier logTag;
    private final Blocks.SimpleCompletion completion;
    private final int kind;

    public SuccessForwarder(LogTagSupplier logTag, Blocks.SimpleCompletion completion, int kind)
    {
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void b()
    {
        Logger2.info(logTag, "Signed out.");
        completion.execute(false);
    }
}
