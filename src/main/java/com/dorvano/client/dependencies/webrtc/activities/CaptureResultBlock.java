package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;

import java.nio.ByteBuffer;
import java.util.Locale;

import app.dispatch.Logger2;
import app.dispatch.LogTagSupplier;

/**
 * Receives a captured JPEG frame, uploads it through the activity and keeps the uploaded image's
 * id in paths[0]. The capture operation finishes once the upload has ended (or the capture
 * failed). Kind 0 is the only kind.
 */
public final class CaptureResultBlock implements InputManager.FrameCaptureListener, Blocks.CompletionBlock<String> {
    public final AsynchronousBlockOperation[] operations;
    public final LogTagSupplier logger;
    public final String description;
    public final CallActivity activity;
    public final String[] paths;
    public final int kind;

    public CaptureResultBlock(AsynchronousBlockOperation[] operations, LogTagSupplier logger, String description,
                              CallActivity activity, String[] paths, int kind) {
        this.operations = operations;
        this.logger = logger;
        this.description = description;
        this.activity = activity;
        this.paths = paths;
        this.kind = kind;
    }

    @Override
    public void onFrameCaptured(int width, int height, ByteBuffer bytes) {
        if (bytes == null) {
            operations[0].finish();
            return;
        }
        byte[] data = new byte[bytes.capacity()];
        bytes.get(data);
        Logger2.logDebug(logger, String.format(Locale.US, "Uploading the taken picture. [%s]", description));
        activity.uploadPicture(() -> data, new Blocks.Completion<>(this));
    }

    @Override
    public void d(boolean succeeded, String imageID, Throwable error) {
        if (succeeded) {
            paths[0] = imageID;
        } else {
            Logger2.logError(logger, String.format(Locale.US, "Failed to upload the taken picture. [%s]", description));
        }
        operations[0].finish();
    }
}
