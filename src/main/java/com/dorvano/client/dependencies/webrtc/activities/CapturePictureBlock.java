/*
 * Captures a JPEG image of the given width and height from InputManager at quality 85, but only if
 * the CallActivity behind the weak reference still exists. The result goes to a CaptureResultBlock
 * of kind 0. That block is given the operations, logger, description, paths and the resolved
 * activity. If the activity has been collected, nothing is captured.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;

import java.lang.ref.WeakReference;

/**
 * Captures a JPEG image of the given size if the activity is still alive.
 */
public final class CapturePictureBlock implements Blocks.Block {
    public final WeakReference activityRef;
    public final int width;
    public final int height;
    /**
     * The arrays are passed on as the same instances, so whatever CaptureResultBlock writes into
     * them is visible to every other holder.
     */
    public final AsynchronousBlockOperation[] operations;
    public final LogTagSupplier logger;
    public final String description;
    public final String[] paths;

    public CapturePictureBlock(WeakReference activityRef, int width, int height,
                        AsynchronousBlockOperation[] operations, LogTagSupplier logger,
                        String description, String[] paths) {
        this.activityRef = activityRef;
        this.width = width;
        this.height = height;
        this.operations = operations;
        this.logger = logger;
        this.description = description;
        this.paths = paths;
    }

    @Override
    public void b() {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        CaptureResultBlock result = new CaptureResultBlock(operations, logger, description,
                activity, paths, 0);
        // The activity is resolved when the block runs, not when it is built, so a capture queued
        // after the activity is gone is dropped.
        InputManager.captureJPEGImage(width, height, 85, result);
    }
}
