package com.dorvano.video;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An I420 frame buffer over one framebuffer of the InputManager: the Y plane followed by the
 * chroma planes. When the last reference is released, the release callback gets it back.
 */
public final class MessageUpdateTask implements VideoFrame.I420Buffer {
  public int width;
  public int height;
  public int cropX;
  public ByteBuffer yPlane;
  public ByteBuffer uPlane;
  public ByteBuffer vPlane;
  public ByteBuffer sourceBuffer;
  public CustomerTask releaseCallback;
  private final AtomicInteger refCount = new AtomicInteger(0);

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public ByteBuffer getDataY() {
    return yPlane;
  }

  @Override
  public ByteBuffer getDataU() {
    return uPlane;
  }

  @Override
  public ByteBuffer getDataV() {
    return vPlane;
  }

  @Override
  public int getStrideY() {
    return width;
  }

  @Override
  public int getStrideU() {
    return width / 2;
  }

  @Override
  public int getStrideV() {
    return width / 2;
  }

  @Override
  public VideoFrame.I420Buffer toI420() {
    retain();
    return this;
  }

  @Override
  public void retain() {
    refCount.incrementAndGet();
  }

  @Override
  public void release() {
    if (refCount.decrementAndGet() == 0 && releaseCallback != null) {
      releaseCallback.run(this);
    }
  }

  @Override
  public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
    return JavaI420Buffer.cropAndScaleI420(
        this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
  }
}
