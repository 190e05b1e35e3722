/*
 * Base for rectangle-shaped flat shapes that keeps their bounds twice: innerBounds as an absolute
 * rectangle and outerBounds as its relative form, converted with toAbsoluteRect and
 * toRelativeRect. setInnerBounds with the flag true derives outerBounds. setOuterBounds with the
 * flag true rebuilds innerBounds. updateBounds rebuilds innerBounds from outerBounds after the
 * parent has updated the bounds.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;

public abstract class RectShape2 extends FlatShape {

   private Rect innerBounds = Geometry.d;
   private Rect outerBounds = Geometry.d;

   private StrokeStyle strokeStyle = StrokeStyle.STROKED;

   private int strokeWidth = 4;

   public RectShape2(String name) {
      super(name);
   }

   public final Rect getInnerBounds() {
      return this.innerBounds;
   }

   public final StrokeStyle getStrokeStyle() {
      return this.strokeStyle;
   }

   public final Rect getOuterBounds() {
      return this.outerBounds;
   }

   public final int getStrokeWidth() {
      return this.strokeWidth;
   }

   public final void updateInnerBounds() {
      // Passes false so that outerBounds is not rebuilt from the rectangle just derived from it.
      this.setInnerBounds(this.toAbsoluteRect(this.outerBounds), false);
   }

   @Override
   public final void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
      super.updateBounds(oldOuterBounds, sceneBounds);
      this.updateInnerBounds();
   }

   @Override
   public final Point getTailPoint() {
      return this.getInnerBounds().getOrigin();
   }

   @Override
   public final Point getHeadPoint() {
      // The head is the origin of the relative rectangle, and the tail is the origin of the
      // absolute one.
      return this.getOuterBounds().getOrigin();
   }

   public final void setInnerBounds(Rect bounds, boolean async) {
      if(this.innerBounds.equals(bounds)) {
         return;
      }

      this.innerBounds = bounds;
      // Only a change to innerBounds causes a redraw. setOuterBounds never invalidates by itself.
      if(async) {
         this.setOuterBounds(toRelativeRect(bounds), false);
      }

      invalidate();
   }

   public final void setOuterBounds(Rect bounds, boolean async) {
      if(!this.outerBounds.equals(bounds)) {
         this.outerBounds = bounds;
         if(async) {
            this.updateInnerBounds();
         }

      }
   }
}
