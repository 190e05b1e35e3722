/*
 * Failure callback for a connect or a sign-out that logs an error and passes the failure to the
 * completion. Mode 0 wraps the cause in a SIGN_OUT_FAILED error. Any other mode forwards the raw
 * error after logging "Failed to connect to the server.", which is the path NetworkManager.connect
 * uses with mode 1.
 */
package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class ConnectFailureBlock
implements Blocks.FailureBlock {
    public final int mode;
    public final LogTagSupplier logTag;
    public final Blocks.SimpleCompletion completion;

    public ConnectFailureBlock(LogTagSupplier logTag, Blocks.SimpleCompletion completion, int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * The default case comes first in the switch but still matches every mode except 0.
     */
    @Override
    public final void i(Throwable error) {
        switch (this.mode) {
            default: {
                Logger2.error(this.logTag, "Failed to connect to the server.");
                this.completion.executeWithError(error, false);
                return;
            }
            // Mode 0 leaves the switch and falls to the sign-out handling below.
            case 0: 
        }
        Logger2.error(this.logTag, "Failed to sign out.");
        // Keeps the original error as the cause of the new one.
        error = ErrorFactory.create(ErrorCode.SIGN_OUT_FAILED, "Failed to sign out.", error);
        this.completion.executeWithError(error, false);
    }
}
