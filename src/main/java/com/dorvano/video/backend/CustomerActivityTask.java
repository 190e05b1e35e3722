package com.dorvano.video.backend;

/**
 * Runs on the UI thread for a backend: kind 0 resizes the Wikitude render surface to the camera
 * resolution the SDK reported.
 */
public final class CustomerActivityTask implements Runnable {
  public final WikitudeBackend backend;
  public final int width;
  public final int height;
  public final int kind;

  public CustomerActivityTask(final WikitudeBackend backend, final int width, final int height, final int kind) {
    this.backend = backend;
    this.width = width;
    this.height = height;
    this.kind = kind;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        WikitudeBackend.resizeRenderSurface(backend, width, height);
        return;
      default:
        return;
    }
  }
}
