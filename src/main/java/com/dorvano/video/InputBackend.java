package com.dorvano.video;

import android.app.Activity;

import com.dorvano.video.backend.InputBackendTracker;

import java.lang.ref.WeakReference;

/**
 * A source of camera frames chosen by the InputManager. Cameras are numbered per backend from 0;
 * -1 means no camera is active.
 */
public abstract class InputBackend {
  /** Held weakly so a backend never keeps a finished activity alive. */
  protected WeakReference<Activity> activity = new WeakReference<>(null);

  /**
   * Sets the activity the backend runs in and returns the one set before (null the first time).
   */
  public Activity setActivity(final Activity newActivity) {
    final Activity previous = activity.get();
    activity = new WeakReference<>(newActivity);
    return previous;
  }

  public abstract void init();

  public abstract void resume();

  public abstract void pause();

  public abstract void destroy();

  public abstract void reconfigureStream();

  public abstract int getCameraCount();

  public abstract int getActiveCamera();

  public abstract void setActiveCamera(int id, CameraChangeListener listener);

  public abstract void setCameraZoomLevel(float zoomLevel);

  public abstract boolean isTorchActive();

  public abstract boolean toggleTorch(boolean on);

  /** Backends without AR tracking have no tracker. */
  public InputBackendTracker createTracker(final ArListener listener) {
    return null;
  }

  /** The backend's camera switched between back (0) and front (1). */
  public static void onCameraPositionChanged(final int position) {
    InputManager.onCameraPositionChanged(position);
  }

  /** Stops the call's video source while the backend changes its camera. */
  public static void stopVideoSource() {
    InputManager.stopVideoSource();
  }

  /** Starts the call's video source again once the backend delivers frames. */
  public static void startVideoSource() {
    InputManager.startVideoSource();
  }
}
