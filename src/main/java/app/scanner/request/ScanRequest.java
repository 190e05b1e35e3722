package app.scanner.request;

import java.nio.ByteBuffer;

/**
 * A frame to scan: its size and its pixels, planar YUV with the luminance plane first.
 */
public class ScanRequest {
    public final int width;
    public final int height;
    public final ByteBuffer buffer;

    public ScanRequest(int width, int height, ByteBuffer buffer) {
        this.width = width;
        this.height = height;
        this.buffer = buffer;
    }
}
