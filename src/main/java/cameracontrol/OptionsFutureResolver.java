/*
 * Starts an options update once given its completer: kind 0 queues an OptionsUpdateTask of kind 1
 * on the state's executor for adding options, any other kind queues kind 0 for clearing, and the
 * returned string names the operation.
 */
package cameracontrol;

import androidx.concurrent.futures.b_2;

import r1.AttachCompleter;

public final class OptionsFutureResolver implements AttachCompleter {

    public final CameraOptionsState owner;
    public final int kind;

    public OptionsFutureResolver(CameraOptionsState state, int kind) {
        this.kind = kind;
        this.owner = state;
    }

    @Override
    public final Object attachCompleter(b_2 completer) {
        switch (kind) {
            case 0:
                CameraOptionsState state = owner;
                state.executor.execute(new OptionsUpdateTask(state, completer, 1));
                return "addCaptureRequestOptions";
            default:
                state = owner;
                state.executor.execute(new OptionsUpdateTask(state, completer,0));
                return "clearCaptureRequestOptions";
        }
    }
}
