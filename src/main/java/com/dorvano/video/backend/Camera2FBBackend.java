package com.dorvano.video.backend;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dorvano.roots.AppContext;
import com.dorvano.video.CameraChangeListener;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * The device's own cameras through Camera2, read into frame buffers: camera 0 is the back camera
 * and 1 the front one (only those the device has). Frames go to InputManager.deliverFrame in I420.
 */
public class Camera2FBBackend extends InputBackend {
  private static final String LOGTAG = "Camera2FBBackend";

  private CameraManager cameraManager;
  private final String[] cameraIds = new String[2];
  private HandlerThread cameraThread;
  private Handler cameraHandler;
  private CameraDevice cameraDevice;
  private CameraCaptureSession captureSession;
  private ImageReader imageReader;
  private int activeCamera = -1;
  private int pendingCamera = -1;
  private boolean torchActive = false;
  private float zoomLevel = 1.0f;
  private boolean resumed = false;

  @Override
  public void init() {
    cameraManager = (CameraManager) AppContext.getContext().getSystemService(Context.CAMERA_SERVICE);
    try {
      for (final String id : cameraManager.getCameraIdList()) {
        final Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
        if (facing == null) continue;
        if (facing == CameraCharacteristics.LENS_FACING_BACK && cameraIds[0] == null) cameraIds[0] = id;
        if (facing == CameraCharacteristics.LENS_FACING_FRONT && cameraIds[1] == null) cameraIds[1] = id;
      }
    } catch (CameraAccessException e) {
      Log.e(LOGTAG, "Failed retrieving camera list", e);
    }
    cameraThread = new HandlerThread(LOGTAG);
    cameraThread.start();
    cameraHandler = new Handler(cameraThread.getLooper());
  }

  @Override
  public void resume() {
    resumed = true;
    if (pendingCamera != -1) openCamera(pendingCamera, null);
  }

  @Override
  public void pause() {
    resumed = false;
    pendingCamera = activeCamera;
    closeCamera();
  }

  @Override
  public void destroy() {
    closeCamera();
    if (cameraThread != null) {
      cameraThread.quitSafely();
      cameraThread = null;
    }
  }

  @Override
  public void reconfigureStream() {
    if (activeCamera != -1) {
      final int camera = activeCamera;
      closeCamera();
      openCamera(camera, null);
    }
  }

  @Override
  public int getCameraCount() {
    return (cameraIds[0] != null ? 1 : 0) + (cameraIds[1] != null ? 1 : 0);
  }

  @Override
  public int getActiveCamera() {
    return activeCamera;
  }

  @Override
  public void setActiveCamera(final int id, final CameraChangeListener listener) {
    if (id < 0 || id > 1 || cameraIds[id] == null) {
      if (listener != null) listener.onCameraChanged(activeCamera, "Invalid camera requested");
      return;
    }
    if (id == activeCamera) {
      if (listener != null) listener.onCameraChanged(activeCamera, null);
      return;
    }
    InputBackend.stopVideoSource();
    closeCamera();
    if (!resumed) {
      pendingCamera = id;
      if (listener != null) listener.onCameraChanged(activeCamera, null);
      return;
    }
    openCamera(id, listener);
  }

  private void openCamera(final int id, final CameraChangeListener listener) {
    final int width = InputManager.getFrameWidth(), height = InputManager.getFrameHeight();
    imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
    imageReader.setOnImageAvailableListener(reader -> {
      final Image image = reader.acquireLatestImage();
      if (image == null) return;
      try {
        InputManager.deliverFrame(image.getWidth(), image.getHeight(), toI420(image));
      } finally {
        image.close();
      }
    }, cameraHandler);
    final ImageReader ownReader = imageReader;
    try {
      cameraManager.openCamera(cameraIds[id], new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
          // The main thread's closeCamera runs before or after this, not between.
          synchronized (Camera2FBBackend.this) {
            if (imageReader != ownReader) {
              camera.close();
              return;
            }
            cameraDevice = camera;
            activeCamera = id;
            startSession();
          }
          InputBackend.onCameraPositionChanged(id);
          if (listener != null) listener.onCameraChanged(id, null);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
          camera.close();
          cameraDevice = null;
          activeCamera = -1;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
          camera.close();
          cameraDevice = null;
          if (listener != null) listener.onCameraChanged(activeCamera, "Camera error " + error);
        }
      }, cameraHandler);
    } catch (CameraAccessException | SecurityException e) {
      Log.e(LOGTAG, "Failed opening camera " + id, e);
      if (listener != null) listener.onCameraChanged(activeCamera, e.getMessage());
    }
  }

  private void startSession() {
    final CameraDevice device = cameraDevice;
    try {
      device.createCaptureSession(Collections.singletonList(imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
          synchronized (Camera2FBBackend.this) {
            if (cameraDevice != device) {
              session.close();
              return;
            }
            captureSession = session;
            applyRequest();
          }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
          Log.e(LOGTAG, "Capture session configuration failed");
        }
      }, cameraHandler);
    } catch (CameraAccessException e) {
      Log.e(LOGTAG, "Failed creating capture session", e);
    }
  }

  /** The repeating request with the current torch and zoom. */
  private boolean applyRequest() {
    if (captureSession == null || cameraDevice == null) return false;
    try {
      final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
      builder.addTarget(imageReader.getSurface());
      builder.set(CaptureRequest.FLASH_MODE, torchActive ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
      final Rect sensor = cameraManager.getCameraCharacteristics(cameraIds[activeCamera]).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
      if (sensor != null && zoomLevel > 1.0f) {
        final int w = Math.round(sensor.width() / zoomLevel), h = Math.round(sensor.height() / zoomLevel);
        final int x = (sensor.width() - w) / 2, y = (sensor.height() - h) / 2;
        builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(x, y, x + w, y + h));
      }
      captureSession.setRepeatingRequest(builder.build(), null, cameraHandler);
      InputBackend.startVideoSource();
      return true;
    } catch (CameraAccessException | IllegalStateException e) {
      Log.e(LOGTAG, "Failed setting capture request", e);
      return false;
    }
  }

  private synchronized void closeCamera() {
    if (captureSession != null) {
      captureSession.close();
      captureSession = null;
    }
    if (cameraDevice != null) {
      cameraDevice.close();
      cameraDevice = null;
    }
    if (imageReader != null) {
      imageReader.close();
      imageReader = null;
    }
    activeCamera = -1;
  }

  /** Packs the three planes of a YUV_420_888 image without their padding. */
  private static ByteBuffer toI420(final Image image) {
    final int width = image.getWidth(), height = image.getHeight();
    final ByteBuffer out = ByteBuffer.allocateDirect(width * height * 3 / 2);
    final Image.Plane[] planes = image.getPlanes();
    for (int p = 0; p < 3; p++) {
      final int w = p == 0 ? width : width / 2, h = p == 0 ? height : height / 2;
      final ByteBuffer src = planes[p].getBuffer();
      final int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
      for (int row = 0; row < h; row++) {
        for (int col = 0; col < w; col++) {
          out.put(src.get(row * rowStride + col * pixelStride));
        }
      }
    }
    out.flip();
    return out;
  }

  @Override
  public void setCameraZoomLevel(final float zoomLevel) {
    this.zoomLevel = zoomLevel;
    applyRequest();
  }

  @Override
  public boolean isTorchActive() {
    return torchActive;
  }

  /** Only the back camera has a torch. */
  @Override
  public boolean toggleTorch(final boolean on) {
    if (torchActive == on) return true;
    if (activeCamera != 0) return false;
    torchActive = on;
    if (!applyRequest()) {
      torchActive = !on;
      return false;
    }
    return true;
  }
}
