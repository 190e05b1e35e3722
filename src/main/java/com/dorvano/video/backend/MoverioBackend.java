/*
 * Exposes no camera: the SDK init and permission-result hooks, lifecycle, stream, zoom and offset
 * calls do nothing, the camera count is 0 with -1 as the active camera, the torch stays off, and
 * newARInstance always throws.
 */
package com.dorvano.video.backend;

import android.app.Application;

import com.dorvano.video.CameraChangeListener;
import com.dorvano.video.InputBackend;

public class MoverioBackend extends InputBackend {
  public static void sdkInit(final Application application) {
    /* no implementation, Moverio SDK is disabled */
  }

  public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                int[] grantResults) {
    /* no implementation, Moverio SDK is disabled */
  }

  public static InputBackend newARInstance() {
    throw new RuntimeException("Moverio is disabled");
  }

  @Override
  public void init() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
  }

  @Override
  public void reconfigureStream() {
  }

  @Override
  public int getCameraCount() {
    return 0;
  }

  @Override
  public int getActiveCamera() {
    return -1;
  }

  @Override
  public void setActiveCamera(int id, CameraChangeListener listener) {
    // Reports failure synchronously with camera -1 and a fixed message, ignoring the requested id,
    // so a listener waiting for a camera never gets one from here.
    listener.onCameraChanged(-1, "Moverio is inactive");
  }

  @Override
  public void setCameraZoomLevel(float zoomLevel) {
  }

  @Override
  public boolean isTorchActive() {
    return false;
  }

  @Override
  public boolean toggleTorch(boolean on) {
    return false;
  }

  public void setCameraOffsetY(final float cameraOffsetY) {
  }
}
