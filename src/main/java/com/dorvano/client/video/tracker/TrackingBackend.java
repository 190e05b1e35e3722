package com.dorvano.client.video.tracker;

import com.dorvano.client.video.ARListener;

/**
 * An AR tracker over an input backend: it starts and stops tracking and places screen points in
 * the tracked scene; its listener hears what the tracker does.
 */
public abstract class TrackingBackend {
    /** Hears the 3D point of a screen point, or null when it could not be placed. */
    @FunctionalInterface
    public interface PointImmersionListener {
        void onPoint3D(float[] point);
    }

    protected final ARListener listener;

    protected TrackingBackend(ARListener listener) {
        this.listener = listener;
    }

    public abstract boolean isStarted();

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract void immersePoint(float px, float py, PointImmersionListener immersionListener);
}
