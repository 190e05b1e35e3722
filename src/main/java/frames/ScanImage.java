package frames;

import android.util.Log;

import app.scanner.request.ScanRequest;

import java.nio.ByteBuffer;

/**
 * A captured camera frame handed to the barcode scanner.
 */
public final class ScanImage extends ScanRequest {
    private static final String TAG = "ScanImage";

    public ScanImage(int width, int height, ByteBuffer buffer) {
        super(width, height, buffer);
    }

    /**
     * Records that a frame was made into a scan image: its image format, the kind of source, when
     * (elapsed realtime, ms), its size, its byte count and its rotation.
     */
    public static void recordCreation(int format, int source, long timestamp, int height, int width, int size, int rotation) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Scan image created. [format = " + format + "; source = " + source + "; time = " + timestamp
                    + "; size = " + width + "x" + height + "; bytes = " + size + "; rotation = " + rotation + "]");
        }
    }
}
