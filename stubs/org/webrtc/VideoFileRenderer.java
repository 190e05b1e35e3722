/*
 * Stand-in for WebRTC's org.webrtc.VideoFileRenderer (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls: it writes I420 frames to a Y4M file.
 */
package org.webrtc;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Writes the frames it is given to a YUV4MPEG2 file. */
public class VideoFileRenderer {
    private static final String TAG = "VideoFileRenderer";

    private final FileOutputStream videoOutFile;
    private final int outputFileWidth;
    private final int outputFileHeight;
    private int frameCount;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        if (outputFileWidth % 2 == 1 || outputFileHeight % 2 == 1) {
            throw new IllegalArgumentException("Does not support uneven width or height");
        }
        this.outputFileWidth = outputFileWidth;
        this.outputFileHeight = outputFileHeight;
        videoOutFile = new FileOutputStream(outputFile);
        videoOutFile.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n").getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Writing one frame on the file thread: its planes go to the file as one Y4M frame, cut to
     * the file's size, and the buffer is released.
     */
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        try {
            renderer.videoOutFile.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            renderer.writePlane(buffer.getDataY(), buffer.getStrideY(), renderer.outputFileWidth, renderer.outputFileHeight);
            renderer.writePlane(buffer.getDataU(), buffer.getStrideU(), renderer.outputFileWidth / 2, renderer.outputFileHeight / 2);
            renderer.writePlane(buffer.getDataV(), buffer.getStrideV(), renderer.outputFileWidth / 2, renderer.outputFileHeight / 2);
            renderer.frameCount++;
        } catch (IOException e) {
            Log.e(TAG, "Failed to write to file for video out", e);
        } finally {
            buffer.release();
        }
    }

    private void writePlane(ByteBuffer plane, int stride, int width, int height) throws IOException {
        byte[] row = new byte[width];
        ByteBuffer source = plane.duplicate();
        for (int y = 0; y < height; y++) {
            int start = y * stride;
            int count = Math.max(0, Math.min(width, source.capacity() - start));
            java.util.Arrays.fill(row, (byte) 0);
            if (count > 0) {
                source.position(start);
                source.get(row, 0, count);
            }
            videoOutFile.write(row);
        }
    }

    public void release() {
        try {
            videoOutFile.close();
            Log.d(TAG, "Video written to disk: " + frameCount + " frames");
        } catch (IOException e) {
            Log.e(TAG, "Error closing output file", e);
        }
    }
}
