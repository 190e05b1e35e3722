package com.dorvano.video;

/**
 * Listener handed to an input backend's AR tracker. The trackers cast it to the controller that
 * follows calibration and pose updates (ArTrackingController); it has no members of its own.
 */
public interface ArListener {
}
