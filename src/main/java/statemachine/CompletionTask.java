package statemachine;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

/**
 * Reports a failed transition to its completion from the state machine's queue. Kind 5, the one
 * callers make, is the failure report.
 */
public final class CompletionTask implements Blocks.Block {
    public final Blocks.SimpleCompletionBlock completion;
    public final int kind;
    public final Error error;

    public CompletionTask(Blocks.SimpleCompletionBlock completion, int kind, Error error) {
        this.completion = completion;
        this.kind = kind;
        this.error = error;
    }

    @Override
    public void b() {
        completion.g(error, false);
    }
}
