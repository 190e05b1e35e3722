/*
 * Failure callback that passes the error through CustomerNetworkManager.unwrapError and forwards
 * the result to the completion. The default case, cases 0 and 1, and case 2 (which falls out of
 * the switch) all run the same two steps, so the delivered error does not depend on mode.
 */
package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;

public final class ErrorUnwrapBlock
implements Blocks.FailureBlock {
    public final int mode;
    public final Blocks.Completion completion;
    /**
     * Set by the constructor but not read by i.
     */
    public final CustomerNetworkManager session;

    public ErrorUnwrapBlock(Blocks.Completion completion, CustomerNetworkManager customerNetworkManager, int mode) {
        this.mode = mode;
        this.completion = completion;
        this.session = customerNetworkManager;
    }

    /**
     * The unwrapped error replaces the parameter before forwarding, so the completion never sees
     * the wrapper.
     */
    @Override
    public final void i(Throwable error) {
        switch (this.mode) {
            default: {
                error = CustomerNetworkManager.unwrapError(error);
                this.completion.executeWithError(error, false);
                return;
            }
            case 0: {
                error = CustomerNetworkManager.unwrapError(error);
                this.completion.executeWithError(error, false);
                return;
            }
            case 1: {
                error = CustomerNetworkManager.unwrapError(error);
                this.completion.executeWithError(error, false);
                return;
            }
            case 2: 
        }
        error = CustomerNetworkManager.unwrapError(error);
        this.completion.executeWithError(error, false);
    }
}
