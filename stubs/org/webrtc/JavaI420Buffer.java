/*
 * Stand-in for WebRTC's org.webrtc.JavaI420Buffer (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls.
 */
package org.webrtc;

import java.nio.ByteBuffer;

/** An I420 buffer held in Java byte buffers. */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
    }

    /** A new buffer of scaleWidth x scaleHeight that holds the crop of the given buffer, scaled to nearest pixels. */
    public static VideoFrame.Buffer cropAndScaleI420(VideoFrame.I420Buffer buffer, int cropX, int cropY, int cropWidth,
                                                     int cropHeight, int scaleWidth, int scaleHeight) {
        int chromaWidth = (scaleWidth + 1) / 2;
        int chromaHeight = (scaleHeight + 1) / 2;
        return new JavaI420Buffer(scaleWidth, scaleHeight,
                scalePlane(buffer.getDataY(), buffer.getStrideY(), cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight),
                scalePlane(buffer.getDataU(), buffer.getStrideU(), cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2, chromaWidth, chromaHeight),
                scalePlane(buffer.getDataV(), buffer.getStrideV(), cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2, chromaWidth, chromaHeight));
    }

    private static ByteBuffer scalePlane(ByteBuffer source, int stride, int x, int y, int width, int height,
                                         int scaleWidth, int scaleHeight) {
        ByteBuffer plane = ByteBuffer.allocateDirect(scaleWidth * scaleHeight);
        for (int row = 0; row < scaleHeight; row++) {
            int sourceRow = y + row * height / scaleHeight;
            for (int column = 0; column < scaleWidth; column++) {
                plane.put(row * scaleWidth + column, source.get(sourceRow * stride + x + column * width / scaleWidth));
            }
        }
        return plane;
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public ByteBuffer getDataY() { return dataY.slice(); }
    @Override public ByteBuffer getDataU() { return dataU.slice(); }
    @Override public ByteBuffer getDataV() { return dataV.slice(); }
    @Override public int getStrideY() { return width; }
    @Override public int getStrideU() { return (width + 1) / 2; }
    @Override public int getStrideV() { return (width + 1) / 2; }
    @Override public VideoFrame.I420Buffer toI420() { return this; }
    @Override public void retain() { }
    @Override public void release() { }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }
}
