/*
 * Abstract base for frame sources. Subclasses implement the lifecycle, camera choice, zoom, torch
 * and stream reconfiguration, and report back through the listener passed to the constructor.
 * Barcode scanning defaults to unsupported, with start and stop doing nothing.
 */
package com.dorvano.client.video.backend;

import android.util.Size;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.client.video.InputManager;

/**
 * Base class for different frame producing sources
 */
public abstract class InputBackend {
	protected InputBackendListener listener;

	InputBackend(InputBackendListener inputListener) {
		this.listener = inputListener;
	}

	public abstract void setActivity(AssistanceActivity activity);
	public abstract void init();
	public abstract void setCameraZoomLevel(float zoomFactor);
	public abstract int getActiveCamera();
	public abstract int getCameraCount();
	public abstract void setActiveCamera(int camIdx, InputManager.CameraChangeListener listener);
	public abstract void resume();
	public abstract void pause();
	public abstract void destroy();
	/**
	 * Reconfigures the running video stream.
	 */
	public abstract void reconfigureStream();

	/**
	 * Builds a new Size on each call from InputManager's current frame dimensions; getFrameSize
	 * does the same, so both match unless a subclass overrides one.
	 */
	public Size getImageSize() {
		return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
	}

	public Size getFrameSize() {
		return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
	}

	public abstract boolean isTorchActive();
	public abstract boolean toggleTorch(boolean active);

	public boolean barcodeScannerSupported() { return false; }
	public void barcodeScannerStart(BarCodeScannerFragment.Listener listener) {}
	public void barcodeScannerStop() {}
}
