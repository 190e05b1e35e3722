/*
 * Draws a polyline as a wide stroke in the stroke color, with a narrower stroke in the fill color
 * on top. The points are kept twice: as absolute points and as relativePoints. setPoints with the
 * flag true derives the relative list, setRelativePoints with the flag true rebuilds the absolute
 * list through updatePoints, and updateBounds rebuilds the absolute list from the relative one.
 * Both lists are stored as unmodifiable copies, and null elements are rejected.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.data.Geometry.Size;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class LineShape extends FlatShape {

   /**
    * Also used whenever an empty list is set, so an empty shape always holds this shared list.
    */
   private List<Point> points = Collections.EMPTY_LIST;
   private List<Point> relativePoints = Collections.EMPTY_LIST;

   /**
    * Width of the inner line in points; draw converts it to pixels.
    */
   private int strokeWidth = 4;

   public LineShape(String name) {
      super(name);
   }

   public final List getPoints() {
      return this.points;
   }

   public final List getRelativePoints() {
      return this.relativePoints;
   }

   public final void updatePoints() {
      List s = this.relativePoints;
      ArrayList points = new ArrayList(s.size());
      Iterator iterator = s.iterator();

      while(iterator.hasNext()) {
         Point point = (Point)iterator.next();
         Point newPoint = this.toAbsolutePoint(point);
         points.add(newPoint);
      }

      // Passes false so the relative list is not rebuilt from the points that were just derived
      // from it.
      this.setPoints(points, false);
   }

   @Override
   public final void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
      super.updateBounds(oldOuterBounds, sceneBounds);
      this.updatePoints();
   }

   @Override
   public final Point getTailPoint() {
      // Falls back to Geometry.b when there are no points.
      Point point = Utilities.getFirstListItem(this.points);
      return point == null?Geometry.b:point;
   }

   @Override
   public final Point getHeadPoint() {
      // The head is the first relative point, not an absolute one.
      Point point = Utilities.getFirstListItem(this.relativePoints);
      return point == null?Geometry.b:point;
   }

   public final void setPoints(List points, boolean async) {
      // Every element is checked before anything is copied, so a null throws NullPointerException
      // and leaves both lists unchanged.
      for (Object point : points) {
         Objects.requireNonNull(point);
      }
      // The list is copied, so later changes to the caller's list have no effect here. Lists
      // compare element by element, so the same points in the same order do not cause a redraw.
      List<Point> newPoints = points.isEmpty()?Collections.EMPTY_LIST:Collections.unmodifiableList(new ArrayList(points));

      if(!this.points.equals(newPoints)) {
         this.points = newPoints;
         if(async) {
            ArrayList newRelativePoints = new ArrayList(newPoints.size());
            Iterator iterator = newPoints.iterator();

            while(iterator.hasNext()) {
               Point point = (Point)iterator.next();
               Point relativePoint = this.toRelativePoint(point);
               newRelativePoints.add(relativePoint);
            }

            this.setRelativePoints(newRelativePoints, false);
         }

         invalidate();
      }
   }

   /**
    * Never invalidates by itself. With the flag true, the redraw comes from setPoints through
    * updatePoints, and only if the absolute points change.
    */
   public final void setRelativePoints(List points, boolean async) {
      for (Object point : points) {
         Objects.requireNonNull(point);
      }
      List<Point> relative = points.isEmpty()?Collections.EMPTY_LIST:Collections.unmodifiableList(new ArrayList(points));
      if(!this.relativePoints.equals(relative)) {
         this.relativePoints = relative;
         if(async) {
            this.updatePoints();
         }

      }
   }

   @Override
   public final String getTypeName() {
      return "FlatLineShape";
   }

   @Override
   public final void draw(Context context, Canvas canvas) {
      List p = this.points;
      int size = p.size();
      // A path needs at least two points; with fewer, nothing is drawn.
      if(size < 2) {
         return;
      }

      Rect sceneBounds = this.getSceneBounds();
      Path path = new Path();

      Point point0 = FlatShape.toDrawingPoint((Point)p.get(0), sceneBounds);
      float x0 = point0.getX();
      float y0 = point0.getY();
      x0 = Utilities.getPixelsFromPoints(context, x0);
      y0 = Utilities.getPixelsFromPoints(context, y0);
      path.moveTo(x0, y0);


      for(int iPoint = 1; iPoint < size; ++iPoint) {
         point0 = FlatShape.toDrawingPoint((Point)p.get(iPoint), sceneBounds);
         x0 = point0.getX();
         y0 = point0.getY();
         x0 = Utilities.getPixelsFromPoints(context, x0);
         y0 = Utilities.getPixelsFromPoints(context, y0);
         path.lineTo(x0, y0);
      }

      float lineWidth = Utilities.getPixelsFromPoints(context, (float)this.strokeWidth);
      float outlineWidth = Utilities.getPixelsFromPoints(context, this.getOutlineWidth());
      Paint outlinePaint = this.strokePaint.get(this);
      outlinePaint.setColor(this.getStrokeColor().intValue());
      // The outline adds the outline width on each side. For example, a line of 4 and an outline
      // of 1 give a stroke of 6, so one unit of stroke color shows on each edge. It is drawn
      // first, so the fill-colored line lies on top.
      outlinePaint.setStrokeWidth(lineWidth + outlineWidth * 2.0F);

      canvas.drawPath(path, outlinePaint);
      Paint linePaint = this.fillPaint.get(this);
      linePaint.setColor(this.getFillColor().intValue());
      linePaint.setStrokeWidth(lineWidth);
      canvas.drawPath(path, linePaint);
   }

   @Override
   public final Paint getPaint() {
      Paint paint = super.getPaint();
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      // STROKE style draws only the path line and does not fill the polygon it encloses. Round
      // caps and joins smooth the ends and the corners.
      paint.setStyle(Paint.Style.STROKE);
      return paint;
   }
}
