/*
 * Routes the outcome of an image download to a Blocks.Completion and logs it, with the description
 * added to the log line. On success the Image becomes the completion's result; on failure the
 * error is passed on with false.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import androidx.annotation.NonNull;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class ImageDownloadCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final LogTagSupplier logger;
    public final String description;
    public final Blocks.Completion completion;

    public ImageDownloadCallback(LogTagSupplier logger, String description,
                          Blocks.Completion completion) {
        this.logger = logger;
        this.description = description;
        this.completion = completion;
    }

    @Override
    public void a_5(@NonNull Object object) {
        Image image = (Image) object;
        // String.concat throws on a null argument, so description must not be null.
        Logger2.logInfo(logger, "Image downloaded. ".concat(description));
        completion.executeWithResult(image);
    }

    @Override
    public void i(@NonNull Throwable error) {
        Logger2.logError(logger, "Failed to download the image. ".concat(description));
        completion.executeWithError(error, false);
    }
}
