package com.dorvano.video;

import java.nio.ByteBuffer;

/**
 * Joins a NativeVideoCapturer to the InputManager: filled buffers are delivered as frames, and
 * released frames hand their buffer back to be filled again.
 */
public final class MessageBlock implements CustomerTask, InputManager.FrameCaptureListener {
  public final NativeVideoCapturer capturer;

  public MessageBlock(NativeVideoCapturer capturer) {
    this.capturer = capturer;
  }

  @Override
  public void onFrameCaptured(int width, int height, ByteBuffer bytes) {
    NativeVideoCapturer.deliverFrame(capturer, width, height, bytes);
  }

  @Override
  public void run(MessageUpdateTask frameBuffer) {
    NativeVideoCapturer.queueFrameBuffer(capturer, frameBuffer.sourceBuffer);
  }
}
