package app.bridge;

import com.dorvano.network.socket.BaseSocketController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * Kind 7: performs a transition of the socket controller's switch machine. The completion waits
 * as the controller's pending operation until the socket reports the outcome; transition 2 opens
 * the socket, transition 1 closes it.
 */
public final class StateRequestBlock implements BaseObserver.ExecutionBlock {
    public final int transition;
    public final Blocks.SimpleCompletionBlock completion;
    public final int kind;

    public StateRequestBlock(int transition, Blocks.SimpleCompletionBlock completion, int kind) {
        this.transition = transition;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object object) {
        BaseSocketController controller = (BaseSocketController) object;
        BaseSocketController.setPendingOperation(controller, this.transition);
        BaseSocketController.setPendingCompletion(controller, this.completion);
        if (this.transition == 2) {
            controller.connect();
        } else {
            controller.disconnect();
        }
    }
}
