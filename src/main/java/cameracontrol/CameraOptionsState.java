/*
 * Mutable state shared by the option update tasks, which run on the executor and read and write
 * these fields.
 */
package cameracontrol;

import androidx.concurrent.futures.b_2;

import k0.TaskExecutor;

import x.Camera2Control;

public final class CameraOptionsState {

    public final Camera2Control camera;
    public final TaskExecutor executor;
    public boolean isActive = false;
    public boolean isUpdating = false;
    /**
     * Completer of the latest update; a newer update fails it with OperationCanceledException
     * before replacing it.
     */
    public b_2 pendingCompleter;
    public final Object lock = new Object();
    public app.handlers.MultiTypeHandler pendingOptions = new app.handlers.MultiTypeHandler(21);

    public CameraOptionsState(Camera2Control camera, TaskExecutor executor) {
        this.camera = camera;
        this.executor = executor;
    }
}
