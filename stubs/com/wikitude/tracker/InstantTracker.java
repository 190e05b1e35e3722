/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTracker (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.tracker;

import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.wikitude.camera.CameraManager;
import com.wikitude.common.WikitudeError;
import com.wikitude.common.util.Vector2;
import com.wikitude.common.util.Vector3;

/**
 * Places a plane in front of the camera and tracks it. Without an image the plane is the one of
 * the initialization pose: a ground plane one unit in front of the camera, tilted by the
 * configured orientation. Tracking can start once the camera is open. Callbacks come on the main
 * thread.
 */
public class InstantTracker {
    private final InstantTrackerListener listener;
    private final InstantTrackerConfiguration configuration;
    private final CameraManager camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile InstantTrackingState state = InstantTrackingState.Initializing;
    private volatile boolean destroyed;

    InstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration, CameraManager camera) {
        this.listener = listener;
        this.configuration = configuration;
        this.camera = camera;
        handler.post(() -> {
            if (!destroyed && camera.isOpen()) {
                listener.onInitializationPoseChanged(this, new InitializationPose(planeMatrix()));
            }
        });
    }

    /** The plane one unit in front of the camera, turned by the tracking plane orientation. */
    private float[] planeMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0f, 0f, -1f);
        Matrix.rotateM(matrix, 0, configuration.trackingPlaneOrientation, 1f, 0f, 0f);
        return matrix;
    }

    public boolean canStartTracking() {
        return !destroyed && camera.isOpen();
    }

    public void setState(InstantTrackingState next) {
        handler.post(() -> {
            if (destroyed || next == state) {
                return;
            }
            if (next == InstantTrackingState.Tracking && !canStartTracking()) {
                listener.onStateChangeFailed(this, next, new WikitudeError(3001, "com.wikitude.tracker", "Tracking cannot start: no camera image."));
                return;
            }
            state = next;
            listener.onStateChanged(this, next);
            if (next == InstantTrackingState.Tracking) {
                InstantTarget target = new InstantTarget(planeMatrix());
                listener.onTrackingStarted(this, target);
                listener.onTracked(this, target);
            } else {
                listener.onTrackingStopped(this);
            }
        });
    }

    public void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> screenCoordinate, InstantTrackerScenePickingCallback callback) {
        convertScreenCoordinateToPointCloudCoordinate(screenCoordinate, callback, handler);
    }

    /** Succeeds while tracking: the point lies on the tracked plane, at the screen point's place. */
    public void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> screenCoordinate, InstantTrackerScenePickingCallback callback, Handler callbackHandler) {
        boolean success = !destroyed && state == InstantTrackingState.Tracking;
        Vector3<Float> point = success ? new Vector3<>(screenCoordinate.x.floatValue(), screenCoordinate.y.floatValue(), 0f) : new Vector3<>(0f, 0f, 0f);
        callbackHandler.post(() -> callback.onCompletion(success, point));
    }

    void destroy() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            destroyed = true;
            if (state == InstantTrackingState.Tracking) {
                state = InstantTrackingState.Initializing;
                listener.onTrackingStopped(this);
            }
        });
    }
}
