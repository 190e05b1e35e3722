/*
 * Runs one options update on the executor. It fails any earlier pending completer with
 * OperationCanceledException and records its own completer as pending. When the control is active,
 * it chains a future built from a TaskFactory over the camera control and attaches a t_2 listener
 * on the owner's executor. Both kinds follow the same steps; kind 0 only returns explicitly after
 * the active branch.
 */
package cameracontrol;

import androidx.camera.core.CameraControl;
import androidx.concurrent.futures.b_2;

import com.google.firebase.messaging.t_2;

import l0.FutureChain;

import n2.TaskFactory;

import x.Camera2Control;

import yf.Futures;

public final class OptionsUpdateTask implements Runnable {
    public final CameraOptionsState owner;
    public final b_2 completer;
    public final int kind;

    public OptionsUpdateTask(CameraOptionsState state, b_2 completer,
                             int kind) {
        this.kind = kind;
        this.owner = state;
        this.completer = completer;
    }

    // Cancels the pending request, then applies the new options while the control is active.
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CameraOptionsState state = owner;
                // isUpdating stays true after this task if the control is inactive, because only
                // the active branch resets it.
                state.isUpdating = true;
                CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                // Cancelling the old completer first leaves only one completer pending, and the
                // earlier caller receives the cancellation message.
                b_2 completer = state.pendingCompleter;
                if (completer != null) {
                    completer.d(exception);
                    state.pendingCompleter = null;
                }
                state.pendingCompleter = this.completer;
                if (state.isActive) {
                    Camera2Control camera2CameraControl = state.camera;
                    // The listener runs on the owner's executor, the same one that runs these
                    // tasks.
                    FutureChain.from(Futures.getFuture(new TaskFactory(24, camera2CameraControl))).addListener(new t_2(6, this.owner), this.owner.executor);
                    state.isUpdating = false;
                    return;
                }
                return;
            default:
                state = owner;
                state.isUpdating = true;
                exception = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                completer = state.pendingCompleter;
                if (completer != null) {
                    completer.d(exception);
                    state.pendingCompleter = null;
                }
                state.pendingCompleter = this.completer;
                if (state.isActive) {
                    Camera2Control camera2CameraControl = state.camera;
                    FutureChain.from(Futures.getFuture(new TaskFactory(24, camera2CameraControl))).addListener(new t_2(6, this.owner), this.owner.executor);
                    state.isUpdating = false;
                }
                return;
        }
    }
}
