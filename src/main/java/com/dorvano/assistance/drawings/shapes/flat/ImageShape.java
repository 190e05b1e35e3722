/*
 * Draws a drawable inside the inner bounds from RectShape2, optionally tinted with the fill color,
 * and plays AnimationDrawables that have more than one frame by picking frames from wall-clock
 * time. setDrawable swaps the image, works out whether it is animated, returns to frame 0, and
 * restarts the animation if it was running. startAnimation adds up the frame durations, records a
 * start time, and on a background executor creates the frame timer with a TickBlock. advanceFrame
 * turns elapsed time into a frame index and selects that frame. stopAnimation and finalize cancel
 * the timer.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import app.dialog.TickBlock;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.data.Geometry.Size;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Timer;

public final class ImageShape extends RectShape2 {
   private  Timer frameTimer;
   /**
    * True while frames are being advanced.
    */
   private  boolean animating;
   /**
    * True only when the drawable is an AnimationDrawable with more than one frame. startAnimation
    * does nothing without it.
    */
   private  boolean animated;
   private  boolean tinted;
   private  int currentFrame;
   public int frameDelay;
   /**
    * Start of the current animation cycle. advanceFrame moves it forward by whole cycles.
    */
   private long frameStartTime;
   private Drawable frameDrawable;

   public boolean looping;
   /** The drawable resource the image was picked from; the 3D board draws it by this id. */
   public int drawableID;

   public ImageShape(String name) {
      super(name);
   }

   @Override
   public final void finalize() throws Throwable {
      Timer timer = this.frameTimer;
      if(timer != null) {
         timer.cancel();
         this.frameTimer = null;
      }
      super.finalize();
   }

   public final Drawable getDrawable() {
      return this.frameDrawable;
   }

   public final boolean isTinted() {
      return this.tinted;
   }

   public final void setTinted(boolean tinted) {
      if(this.tinted == tinted) {
         return;
      }

      this.tinted = tinted;
      invalidate();
   }

   public final void setDrawable(Drawable drawable) {
      // Objects.equals makes setting an equal drawable, or null twice, a no-op.
      if(!Objects.equals(this.frameDrawable, drawable)) {
         this.frameDrawable = drawable;
         // Remembers whether frames were advancing before stopAnimation clears the flag, so the
         // animation can resume with the new drawable.
         boolean state = this.animating;
         this.stopAnimation();

         boolean animated;

         AnimationDrawable animationDrawable = Utilities.castOrNull(AnimationDrawable.class, this.frameDrawable);
         if(animationDrawable != null) {
            if(animationDrawable.getNumberOfFrames() > 1) {
               animated = true;
            } else {
               animated = false;
            }
         } else {
            animated = false;
         }

         this.animated = animated;
         // Resets to frame 0. The frame is only selected and redrawn when the animation was
         // running.
         if(this.currentFrame != 0) {
            this.currentFrame = 0;
            if(state) {
               AnimationDrawable d = Utilities.castOrNull(AnimationDrawable.class, this.frameDrawable);
               if(d != null) {
                  d.selectDrawable(this.currentFrame);
               }

               invalidate();
            }
         }

         // startAnimation runs again only if the new drawable also counts as animated.
         if(state) {
            this.startAnimation();
         }
      }
   }

   public static void startFrameTimer(ImageShape shape, long frame, WeakReference shapeRef, long total, int frames) {
      // Stored so that stopAnimation and finalize can cancel it. The TickBlock carries the cycle
      // length and the frame count.
      shape.frameTimer = Timers.c(frame, true, new TickBlock(shapeRef, total, frames));
   }

   public static void advanceFrame(long total, int frames, ImageShape shape) {
      long startTime = shape.frameStartTime;

      int nextFrame;
      long now;

      // Example: a cycle of 400 ms with 4 frames and 950 ms elapsed gives floor(950 / 400 × 4) =
      // 9. Two passes of the loop leave frame 1 and move startTime forward by 800 ms.
      for(now = System.currentTimeMillis(), now = Math.round(Math.floor((double)(now - startTime) / (double)total * (double)frames)); now >= frames; now -= frames) {
         startTime += total;
      }

      shape.frameStartTime = startTime;
      nextFrame = (int) now;

      // An unchanged frame returns without redrawing.
      if(shape.currentFrame == nextFrame) {
         return;
      }

      shape.currentFrame = nextFrame;

      // The new index is stored even when not animating, but nothing is selected or redrawn.
      if(!shape.animating) {
         return;
      }

      AnimationDrawable d = Utilities.castOrNull(AnimationDrawable.class, shape.frameDrawable);
      if(d != null) {
         d.selectDrawable(shape.currentFrame);
      }

      shape.invalidate();
   }

   public final void startAnimation() {
      if(!this.animating && this.animated) {
         this.animating = true;
         AnimationDrawable animationDrawable = Utilities.castOrNull(AnimationDrawable.class, this.frameDrawable);
         if(animationDrawable != null) {
            int numberOfFrames = animationDrawable.getNumberOfFrames();
            if(numberOfFrames != 0) {
               long total = 0L;

               for(int iFrame = 0; iFrame < animationDrawable.getNumberOfFrames(); ++iFrame) {
                  total += (long)animationDrawable.getDuration(iFrame);
               }

               this.frameStartTime = System.currentTimeMillis();
               // Average frame length with integer division; for example 3 frames lasting 100 ms
               // in total give 33 ms.
               long frame = total / (long)numberOfFrames;
               WeakReference shapeRef = new WeakReference(this);
               long finalTotal = total;
               // The timer is created on the executor. frameStartTime is set before this, so frame
               // timing counts from this call.
               BackgroundExecutor.execute(() -> {
                  startFrameTimer(this, frame, shapeRef, finalTotal, numberOfFrames);
               });
            }
         }
      }
   }

   public final void stopAnimation() {
      if(this.animating) {
         this.animating = false;
         Timer timer = this.frameTimer;
         if(timer != null) {
            timer.cancel();

            this.frameTimer = null;
         }
      }
   }

   @Override
   public final String getTypeName() {
      return "FlatImageShape";
   }

   @Override
   public final void draw(Context context, Canvas canvas) {


      Drawable drawable = this.frameDrawable;

      // Without a drawable nothing is drawn.
      if (drawable == null)
         return;

      Rect bounds = this.getInnerBounds();
      Rect sceneBounds = this.getSceneBounds();

      // Only the top-left corner is mapped into drawing space; the size of the inner bounds is
      // kept as it is.
      Point firstPoint = FlatShape.toDrawingPoint(bounds.getTopLeftVertex(), sceneBounds);
      Rect rect2 = new Rect(firstPoint, bounds.getSize());

      float pointX;
      float pointY;
      float pointX2;
      float pointY2;

      Point point = rect2.getTopLeftVertex();
      Size size = rect2.getSize();

      pointX = point.getX();
      pointY = point.getY();
      pointX2 = pointX + size.getWidth();
      pointY2 = pointY + size.getHeight();

      // Both corners are converted from points to pixels only after the far corner has been
      // computed in points.
      pointX = Utilities.getPixelsFromPoints(context, pointX);
      pointY = Utilities.getPixelsFromPoints(context, pointY);
      pointX2 = Utilities.getPixelsFromPoints(context, pointX2);
      pointY2 = Utilities.getPixelsFromPoints(context, pointY2);

      if (this.tinted) {
         Integer colorFilter = this.getFillColor();
         PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
         drawable.setColorFilter(colorFilter, mode);
      } else
         drawable.setColorFilter(null);

      int left = Math.round(pointX);
      int top = Math.round(pointY);
      int right = Math.round(pointX2);
      int bottom = Math.round(pointY2);

      drawable.setBounds(left, top, right, bottom);
      drawable.draw(canvas);
   }
}
