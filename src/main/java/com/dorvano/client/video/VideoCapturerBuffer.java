package com.dorvano.client.video;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

/**
 * I420 view on a single frame buffer. The buffer itself is not freed here,
 * but handed back via {@link BufferReleaseListener} once it is released.
 */
class VideoCapturerBuffer implements VideoFrame.I420Buffer {
	/**
	 * The VideoCapturerBuffer.java can not free frame buffers itself, but
	 * must send them back to the capturer object via callback.
	 */
	interface BufferReleaseListener {
		/**
		 * Called whenever the VideoCapturerBuffer switches from used to free
		 */
		void onBufferReleased(ByteBuffer freedBuffer);
	}

	int width;
	int height;
	ByteBuffer buffer;
	ByteBuffer yData;
	ByteBuffer uData;
	ByteBuffer vData;
	/**
	 * This starts at 0. The listener fires only when release() brings the count back to exactly 0,
	 * so every release must pair with a retain.
	 */
	int refCnt;
	BufferReleaseListener releaseListener;

	VideoCapturerBuffer(int width, int height, ByteBuffer frame, BufferReleaseListener freeHandling) {
		int halfwidth = width / 2;

		this.width = width;
		this.height = height;

		// For 640x480 this gives a 307200-byte Y plane and a whole frame of 460800 bytes
		// (bufferLen * 3 / 2), so the frame must hold at least that much.
		int bufferLen = width * height;
		// Y plane: one sample per pixel.
		((Buffer) frame).limit(bufferLen);
		((Buffer) frame).position(0);
		// slice() shares memory with the frame, so the plane views stay valid only while the frame
		// buffer is not refilled.
		this.yData = frame.slice();

		// The Y plane is followed by an interleaved U and V plane with 2x2 subsampling.
		((Buffer) frame).limit(bufferLen * 3 / 2);
		((Buffer) frame).position(bufferLen);
		this.uData = frame.slice();

		((Buffer) frame).limit(bufferLen * 3 / 2);
		((Buffer) frame).position(bufferLen + halfwidth);
		// U and V share each chroma row of width bytes: U takes the first halfwidth bytes and V
		// the rest. For width 640, V starts 320 bytes after U.
		this.vData = frame.slice();

		this.refCnt = 0;
		this.releaseListener = freeHandling;
		// The frame's position and limit stay as the V slice left them. Only this reference is
		// handed back on release.
		this.buffer = frame;
	}

	@Override
	public ByteBuffer getDataY() {
		return this.yData;
	}

	@Override
	public ByteBuffer getDataU() {
		return this.uData;
	}

	@Override
	public ByteBuffer getDataV() {
		return this.vData;
	}

	@Override
	public int getStrideY() {
		return this.width;
	}

	@Override
	public int getStrideU() {
		// The stride is the full width because each chroma row holds both the U and V halves.
		return this.width;
	}

	@Override
	public int getStrideV() {
		return this.width;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public synchronized void retain() {
		this.refCnt++;
	}

	@Override
	public synchronized void release() {
		if (--this.refCnt == 0) {
			if (this.releaseListener != null) {
				this.releaseListener.onBufferReleased(this.buffer);
			}
		}
	}

	@Override
	public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
		return JavaI420Buffer.cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
	}

	@Override
	public VideoFrame.I420Buffer toI420() {
		retain();
		return this;
	}
}
