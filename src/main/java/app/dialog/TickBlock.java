package app.dialog;

import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.jackfelle.jfkit.utilities.Timers;

import java.lang.ref.WeakReference;

/**
 * The frame timer's tick of an animated image shape: it shows the frame due now. The shape is
 * held weakly, so a running timer does not keep it alive.
 */
public final class TickBlock implements Timers.TaskBlock {
  public final WeakReference<ImageShape> shapeRef;
  public final long total;
  public final int frames;

  public TickBlock(WeakReference<ImageShape> shapeRef, long total, int frames) {
    this.shapeRef = shapeRef;
    this.total = total;
    this.frames = frames;
  }

  @Override
  public void b() {
    ImageShape shape = shapeRef.get();
    if (shape != null) {
      ImageShape.advanceFrame(total, frames, shape);
    }
  }
}
