package app.encoder;

import android.view.Surface;

/**
 * A video encoder fed through an input surface.
 */
public interface Encoder {
    Surface getInputSurface();

    void release();
}
