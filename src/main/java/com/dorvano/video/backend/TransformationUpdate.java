package com.dorvano.video.backend;

import app.processing.SurfaceEdge;

/**
 * Posted to the main thread: kind 4 gives a pipeline edge its new rotation and target rotation
 * (-1 keeps the current one).
 */
public final class TransformationUpdate implements Runnable {
  public final SurfaceEdge edge;
  public final int rotationDegrees;
  public final int targetRotation;
  public final int kind;

  public TransformationUpdate(final SurfaceEdge edge, final int rotationDegrees, final int targetRotation, final int kind) {
    this.edge = edge;
    this.rotationDegrees = rotationDegrees;
    this.targetRotation = targetRotation;
    this.kind = kind;
  }

  @Override
  public void run() {
    switch (kind) {
      case 4:
        edge.updateTransformation(rotationDegrees, targetRotation);
        return;
      default:
        return;
    }
  }
}
