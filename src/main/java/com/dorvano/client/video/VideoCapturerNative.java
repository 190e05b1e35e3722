package com.dorvano.client.video;

import android.content.Context;
import android.util.Log;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Feed the Media engine with fabricated frames.
 *
 * This VideoCapturer "emulates" to be a camera: frame buffers are handed to
 * the InputManager, filled by native sources and then passed on to the
 * CapturerObserver.
 */
public class VideoCapturerNative implements VideoCapturer {
	private static final String TAG = VideoCapturerNative.class.getName();
	/**
	 * This is the number of frame buffers kept in circulation between InputManager and the media
	 * engine.
	 */
	private static final int BUFFER_COUNT = 2;

	private boolean active = false;
	private CapturerObserver capturerObserver;
	private int width = 0;
	private int height = 0;
	private int fps = 0;

	private int frameSize = 0;
	/**
	 * This counts buffers queued in InputManager or held in frames. It drops only in
	 * discardBuffer, so allocateBuffers tops up just the missing ones.
	 */
	private int bufferCnt = 0;
	private final Object bufferSync = new Object();

	public CapturerObserver uglyCapturerObserver() {
		return capturerObserver;
	}

	@Override
	public void initialize(
			SurfaceTextureHelper surfaceTextureHelper,
			Context applicationContext,
			CapturerObserver capturerObserver
	) {
		this.capturerObserver = capturerObserver;
	}

	/**
	 * Decide, if passed frame can be re-used for next 'framegrab' or if it
	 * should be discarded.
	 *
	 * This handles the case that due to a resolution change a framebuffer of
	 * the wrong size pops up in the queue (can happen because we don't have
	 * a resolution change signalling, which makes this inherently racy).
	 */
	private void reuseBuffer(final ByteBuffer frame) {
		/* frameSize is zero while no valid resolution is set - drop the
		 * buffer then. New buffers are allocated once startCapture() or
		 * changeCaptureFormat() sets a resolution. */
		if (frameSize == 0) {
			discardBuffer();
			return;
		}

		ByteBuffer buffer = frame;
		// The buffer's size no longer matches the current format, so a fresh buffer replaces it in
		// the queue. The count stays the same.
		if (frameSize != frame.capacity()) {
			buffer = ByteBuffer.allocateDirect(frameSize);
		}
		InputManager.addFrameBuffer(width, height, buffer, bufferReadyCB);
	}

	/**
	 * This is called whenever a buffer has been freed.
	 *
	 * While capturing, the buffer is queued again for the next frame,
	 * otherwise it is dropped.
	 */
	private final VideoCapturerBuffer.BufferReleaseListener bufferFreeCB = (ByteBuffer frame) -> {
		synchronized (bufferSync) {
			if (!this.active || bufferCnt > BUFFER_COUNT) {
				this.discardBuffer();
			} else {
				reuseBuffer(frame);
			}
		}
	};

	private void allocateBuffers() {
		// For 640x480 this is 460800 bytes. A zero width or height leaves frameSize at 0, and
		// nothing is allocated.
		frameSize = width * height * 3 / 2;

		if (frameSize == 0) {
			return;
		}

		synchronized (bufferSync) {
			Log.d(TAG, "framebuffers allocated: " + (BUFFER_COUNT - bufferCnt));
			for (int i=bufferCnt; i<BUFFER_COUNT; i++) {
				ByteBuffer bb = ByteBuffer.allocateDirect(frameSize);

				InputManager.addFrameBuffer(width, height, bb, bufferReadyCB);
				bufferCnt++;
			}
		}
	}

	private void discardBuffer() {
		synchronized (bufferSync) {
			bufferCnt--;
			Log.d(TAG, "framebuffers discarded: " + bufferCnt);
		}
	}

	/**
	 * This is called whenever a new frame has been captured by the native
	 * module.
	 *
	 * It takes the passed buffer and fabricates a VideoFrame to be passed to
	 * the Media engine
	 */
	private final InputManager.FrameCaptureListener bufferReadyCB = (width, height, buffer) -> {
		if (!this.active || capturerObserver == null) {
			discardBuffer();
		} else {
			// A frame grabbed at the previous resolution is not delivered. Its buffer goes back
			// into the queue, resized if needed.
			if (this.width != width || this.height != height) {
				reuseBuffer(buffer);
				return;
			}

			long timestamp = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
			VideoCapturerBuffer vcb;

			vcb = new VideoCapturerBuffer(width, height, buffer, bufferFreeCB);
			// The frame is retained across onFrameCaptured. If the observer keeps no reference,
			// release() hits 0 and bufferFreeCB queues the buffer again at once.
			vcb.retain();
			VideoFrame vf = new VideoFrame(vcb, 0, timestamp);
			capturerObserver.onFrameCaptured(vf);
			vcb.release();
		}
	};

	private void updateFrameFormat(int width, int height, int framerate) {
		this.width = width;
		this.height = height;
		if (this.fps != framerate) {
			this.fps = framerate;
			InputManager.setFPS(framerate);
		}
		allocateBuffers();
	}

	@Override
	public void startCapture(int width, int height, int framerate) {
		Log.i(TAG, "startCapture " + width + "x" + height + "@" + framerate);
		updateFrameFormat(width, height, framerate);
		// Buffers are queued before this line. Frames arriving before it are discarded and lower
		// bufferCnt.
		active = true;
	}

	@Override
	public void stopCapture() {
		Log.i(TAG, "stopCapture");
		// No buffers are freed here. Each is dropped as it comes back, through bufferReadyCB or
		// bufferFreeCB.
		active = false;
	}

	public boolean isActive() {
		return this.active;
	}

	@Override
	public void changeCaptureFormat(int width, int height, int framerate) {
		Log.i(TAG, "changeCaptureFormat " + width + "x" + height + "@" + framerate);
		updateFrameFormat(width, height, framerate);
	}

	void onCameraOrientationChanged(int rotation) {
		/* if orientation and resolution don't match, camera is transposed.
		 * Let PeerConnectionClient know about this. */
		if ((rotation == 0) == (width > height)) {
			return;
		}

		PeerConnectionClient pcc = PeerConnectionClient.getSharedInstance();
		if (pcc != null) {
			pcc.onInterfaceOrientationChanged();
		}
	}

	@Override
	public void dispose() {
		Log.i(TAG, "dispose");
	}

	@Override
	public boolean isScreencast() {
		return false;
	}
}
