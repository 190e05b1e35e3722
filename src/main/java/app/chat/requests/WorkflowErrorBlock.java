package app.chat.requests;

import app.dispatch.Logger2;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Failure side of the workflow requests of CustomerNetworkManager: logs which request failed
 * (0 execution exists, 1 workflow exists, 2 fetch execution, 3 count workflows) and hands the
 * server's own error, unwrapped, to the caller's completion.
 */
public final class WorkflowErrorBlock implements Blocks.FailureBlock {
    public final Blocks.Completion completion;
    public final CustomerNetworkManager manager;
    public final int kind;

    public WorkflowErrorBlock(Blocks.Completion completion, CustomerNetworkManager manager, int kind) {
        this.completion = completion;
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void i(Throwable error) {
        String request;
        switch (this.kind) {
            case 0:
                request = "check execution existence";
                break;
            case 1:
                request = "check workflow existence";
                break;
            case 2:
                request = "fetch execution";
                break;
            default:
                request = "count workflows";
                break;
        }
        Logger2.warn(this.manager.getLogTag(), "Failed to " + request + ".");
        this.completion.executeWithError(CustomerNetworkManager.unwrapError(error), false);
    }
}
