package encoder;

import androidx.camera.video.internal.encoder.EncodeException;

/**
 * Told of the failures of an encoder.
 */
public interface EncoderCallback {
    void onError(EncodeException error);

    void onEncodeStop();
}
