/*
 * Stand-in for androidx.camera.core.ImageProxy (CameraX camera-core, which the registry refuses).
 * Only what the app's code calls.
 */
package androidx.camera.core;

import android.media.Image;

/** A camera frame handed to an analyzer, which must close it once done. */
public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
