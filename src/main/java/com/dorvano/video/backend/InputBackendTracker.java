package com.dorvano.video.backend;

import com.dorvano.video.ArListener;

/**
 * The AR tracker of an input backend: it starts and stops tracking and places screen points in
 * the tracked scene. Its listener hears calibration and pose updates.
 */
public abstract class InputBackendTracker {
  /** Hears the 3D point of a screen point, or null when it could not be placed. */
  public interface PointImmersionListener {
    void onPoint3D(float[] point);
  }

  protected final ArListener listener;

  protected InputBackendTracker(final ArListener listener) {
    this.listener = listener;
  }

  public abstract boolean isStarted();

  public abstract void startTracking();

  public abstract void stopTracking();

  public abstract void immersePoint(float x, float y, PointImmersionListener pointImmersionListener);
}
