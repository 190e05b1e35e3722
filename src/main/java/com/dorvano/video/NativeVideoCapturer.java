/*
 * Feeds frames that InputManager fills into a WebRTC CapturerObserver through a small pool of
 * direct buffers. allocateFrameBuffers sizes buffers at width*height*3/2 bytes and hands them to
 * InputManager, counting them in buffersInFlight under lock. Filled buffers return through the
 * static deliverFrame, which slices them into three planes and passes a VideoFrame to the observer
 * set by initialize. Buffers arriving while stopped or without an observer are just counted as
 * discarded, and those of another size go back through addFrameBuffer.
 */
package com.dorvano.video;

import android.content.Context;
import android.util.Log;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public final class NativeVideoCapturer implements VideoCapturer {
  private static final int maxFrameBuffers = 2;
  private static final String logTag = "VideoCapturerNative";

  private boolean capturing = false;
  private int width = 0;
  private int height = 0;
  private int fps = 0;
  private int frameBufferSize = 0;
  private CapturerObserver observer;
  /**
   * Buffers given to InputManager and not yet discarded, guarded by lock; it rises only in
   * allocateFrameBuffers and falls only in discardFrameBuffer.
   */
  private int buffersInFlight = 0;
  private final Object lock = new Object();
  private final CustomerTask frameReleaseCallback = new MessageBlock(this);
  private final InputManager.FrameCaptureListener frameCaptureListener = new MessageBlock(this);

  @Override
  public final void changeCaptureFormat(final int width, final int height, final int fps) {
    Log.i(logTag, "changeCaptureFormat " + width + "x" + height + "@" + fps);
    allocateFrameBuffers(width, height, fps);
  }

  @Override
  public final void dispose() {
    Log.i(logTag, "dispose");
  }

  @Override
  public final void initialize(final SurfaceTextureHelper surfaceTextureHelper,
    final Context applicationContext, final CapturerObserver capturerObserver) {
    this.observer = capturerObserver;
  }

  @Override
  public final boolean isScreencast() {
    return false;
  }

  @Override
  public final void startCapture(final int width, final int height, final int fps) {
    Log.i(logTag, "startCapture " + width + "x" + height + "@" + fps);
    allocateFrameBuffers(width, height, fps);
    capturing = true;
  }

  @Override
  public final void stopCapture() {
    Log.i(logTag, "stopCapture");
    capturing = false;
  }

  /**
   * Under lock, requeues the buffer while capturing and while buffersInFlight is at most
   * maxFrameBuffers; with maxFrameBuffers 2, a count of 3 discards it instead and drops the count
   * to 2.
   */
  public static void queueFrameBuffer(final NativeVideoCapturer instance, final ByteBuffer buffer) {
    synchronized (instance.lock) {
      if (!instance.capturing || instance.buffersInFlight > maxFrameBuffers) {
        instance.discardFrameBuffer();
      } else {
        instance.addFrameBuffer(buffer);
      }
    }
  }

  public static void deliverFrame(NativeVideoCapturer instance, int width, int height, ByteBuffer buffer) {
    if (!instance.capturing || instance.observer == null) {
      instance.discardFrameBuffer();
      return;
    } else if ((instance.width != width) || (instance.height != height)) {
      /* frame mode change */
      instance.addFrameBuffer(buffer);
      return;
    }
    final long timestampNS = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
    final CustomerTask releaseCallback;
    releaseCallback = instance.frameReleaseCallback;
    final MessageUpdateTask buffer1 = new MessageUpdateTask();
    buffer1.width = width;
    buffer1.height = height;
    // limit and position are called through Buffer so the calls link against both the older and
    // the newer ByteBuffer method signatures, and each slice spans position to limit; e.g. 640x480
    // gives Y over [0, 307200), U from 307200 and V from 307520, both ending at 460800.
    final int ySize = width * height;
    final int frameSize = ySize * 3 / 2;
    final int uvStride = width / 2;
    ((Buffer) buffer).limit(ySize);
    ((Buffer) buffer).position(0);
    buffer1.yPlane = buffer.slice();
    ((Buffer) buffer).limit(frameSize);
    ((Buffer) buffer).position(ySize);
    buffer1.uPlane = buffer.slice();
    ((Buffer) buffer).limit(frameSize);
    ((Buffer) buffer).position(ySize + uvStride);
    buffer1.vPlane = buffer.slice();
    buffer1.cropX = 0;
    buffer1.releaseCallback = releaseCallback;
    buffer1.sourceBuffer = buffer;
    // The reference taken here is dropped once onFrameCaptured returns, so the frame outlives that
    // call only through references the observer takes.
    buffer1.retain();
    instance.observer.onFrameCaptured(new VideoFrame(buffer1, 0, timestampNS));
    buffer1.release();
  }

  /**
   * Counts a framebuffer as discarded.
   */
  public final void discardFrameBuffer() {
    synchronized (lock) {
      buffersInFlight--;
      Log.d(logTag, "framebuffers discarded: " + buffersInFlight);
    }
  }

  /**
   * Notifies the call activity when the given orientation no longer matches the frame dimensions.
   */
  public final void updateOrientation(final int orientation) {
    // True when orientation 0 meets a frame no wider than tall, or another orientation meets a
    // wider frame; e.g. 0 with 480x640 notifies, 0 with 640x480 does not.
    final boolean idle = (orientation == 0) != (this.width > this.height);

    if (idle) {
      final CallActivity activityRef = (CallActivity) InputManager.activity.get();
      if (activityRef != null) {
        activityRef.onOrientationMismatch();
      }
    }
  }

  /**
   * Hands a framebuffer to the InputManager, reallocating it if its size does not fit.
   */
  public final void addFrameBuffer(ByteBuffer buffer) {
    if (frameBufferSize == 0) {
      discardFrameBuffer();
      return;
    }
    // A returning buffer of the old size is swapped for one of the current size without changing
    // buffersInFlight; e.g. after 640x480 becomes 1280x720, a 460800-byte buffer is replaced by
    // one of 1382400 bytes.
    if (frameBufferSize != buffer.capacity()) {
      buffer = ByteBuffer.allocateDirect(frameBufferSize);
    }
    InputManager.addFrameBuffer(width, height, buffer, frameCaptureListener);
  }

  /**
   * Allocates direct ByteBuffer arrays for the given resolution of captured video as well as
   * for the give frames-per-second value.
   *
   * @param width  Width of a video frame in pixels.
   * @param height Height of a video frame in pixels.
   * @param fps    Number or frames per second to be captured.
   */
  public final void allocateFrameBuffers(final int width, final int height, final int fps) {
    this.width = width;
    this.height = height;
    if (this.fps != fps) {
      this.fps = fps;
      InputManager.setFPS(fps);
    }
    frameBufferSize = this.width * this.height * 3 / 2;
    // A zero dimension still stores the size but queues nothing, and addFrameBuffer then discards
    // whatever comes back.
    if (frameBufferSize == 0) {
      return;
    }
    synchronized (lock) {
      Log.d(logTag, "framebuffers allocated: " + (maxFrameBuffers - buffersInFlight));
      // Only the shortfall is allocated, e.g. one buffer when one is already out; buffers in
      // flight keep their old size until addFrameBuffer replaces them.
      for (int i = buffersInFlight; i < maxFrameBuffers; i++) {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(frameBufferSize);
        InputManager.addFrameBuffer(this.width, this.height, newBuffer,
          frameCaptureListener);
        buffersInFlight++;
      }
    }
  }
}
