package com.dorvano.video.backend;

import com.wikitude.common.rendering.RenderExtension;
import com.wikitude.common.util.Vector3;
import com.wikitude.rendering.ExternalRendering;
import com.wikitude.tracker.InstantTrackerScenePickingCallback;

/**
 * Wikitude SDK callbacks of the backend and its tracker: the render extension the SDK creates
 * goes to the backend, and a picked scene point goes to the waiting immersion listener.
 */
public final class WeakActivityBlock implements ExternalRendering, InstantTrackerScenePickingCallback {
  private final WikitudeBackend backend;
  private final InputBackendTracker.PointImmersionListener pointImmersionListener;

  public WeakActivityBlock(final WikitudeBackend backend) {
    this.backend = backend;
    this.pointImmersionListener = null;
  }

  public WeakActivityBlock(final InputBackendTracker.PointImmersionListener pointImmersionListener) {
    this.backend = null;
    this.pointImmersionListener = pointImmersionListener;
  }

  @Override
  public void onRenderExtensionCreated(final RenderExtension renderExtension) {
    WikitudeBackend.setRenderExtension(backend, renderExtension);
  }

  @Override
  public void onCompletion(final boolean success, final Vector3<Float> point) {
    WikitudeTracker.deliverPoint3D(pointImmersionListener, success, point);
  }
}
