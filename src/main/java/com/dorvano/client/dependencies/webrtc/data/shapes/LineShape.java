/*
 * Represents a polyline through an ordered list of points, stored either in absolute coordinates
 * or relative to a drawing area. getAbsolute and getRelative start from the superclass conversion.
 * They then map each point with getAbsolutePoint or getRelativePoint, but only when the shape is
 * in the other coordinate mode. drawInCanvas strokes one path twice with the paint from
 * preparePaint: a wide pass in the border colour, then a narrower pass in the fill colour on top.
 * updatePointsPosition and copy put a new list in place instead of editing the existing one.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineShape extends Shape {
    /**
     * Returns the first point, or Geometry.POINT_ZERO when the list is empty or its first entry is
     * null.
     */
    public Point anchorForShape() {
        List<Point> points = getPoints();
        return Utilities.replaceIfNull(points.isEmpty() ? null : points.get(0), Geometry.POINT_ZERO);
    }

    /**
     * Points in the shape's own coordinate mode. Constructors without a list default this to an
     * empty list, and setPoints replaces the whole list.
     */
    private List<Point> _points;

    public List<Point> getPoints() {
        return _points;
    }

    protected void setPoints(List<Point> points) {
        _points = points;
    }

    /**
     * Line width in points, converted to pixels only when drawing; the constructor defaults it to
     * 4.
     */
    private float _thickness;

    public float getThickness() {
        return _thickness;
    }

    public void setThickness(float thickness) {
        _thickness = thickness;
    }

    public static LineShape newAbsolute(List<Point> points) {
        return new LineShape(false, points);
    }

    public static LineShape newRelative(List<Point> points) {
        return new LineShape(true, points);
    }

    protected LineShape newInstanceOfThisClass(boolean isRelative) {
        return new LineShape(isRelative);
    }

    protected LineShape(boolean isRelative) {
        this(isRelative, Collections.<Point>emptyList());
    }

    protected LineShape(boolean isRelative, List<Point> points) {
        super(isRelative);

        _points = points;
        _thickness = 4;
    }

    /**
     * Only a relative shape has its points mapped into drawingBounds; an absolute one returns the
     * superclass result with whatever points it already carries.
     */
    public LineShape getAbsolute(Rect drawingBounds) {
        LineShape absoluteGeometry = (LineShape) super.getAbsolute(drawingBounds);

        if (isRelative()) {
            List<Point> points = getPoints();
            // A fresh list of the same size, so the source shape's list is left untouched.
            List<Point> absolutePoints = new ArrayList<Point>(points.size());

            for (Point point : points) {
                absolutePoints.add(this.getAbsolutePoint(point, drawingBounds));
            }

            absoluteGeometry.setPoints(absolutePoints);
        }

        return absoluteGeometry;
    }

    public LineShape getRelative(Rect drawingBounds) {
        LineShape relativeGeometry = (LineShape) super.getRelative(drawingBounds);

        if (isAbsolute()) {
            List<Point> points = getPoints();
            List<Point> relativePoints = new ArrayList<Point>(points.size());

            for (Point point : points) {
                relativePoints.add(this.getRelativePoint(point, drawingBounds));
            }

            relativeGeometry.setPoints(relativePoints);
        }

        return relativeGeometry;
    }

    public void drawInCanvas(Context context, Canvas canvas) {
        List<Geometry.Point> points = getPoints();
        int pointCount = points.size();

        // Fewer than two points give no segment to stroke, so nothing is drawn; this also covers
        // an empty list.
        if (pointCount < 2) {
            return;
        }

        Paint paint = this.getPaint();
        float thickness = Utilities.getPixelsFromPoints(context, getThickness());
        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
        Integer borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
        Integer fillColor = Utilities.replaceIfNull(getColor(), Color.WHITE);
        Path path = new Path();

        // The first point opens the path with moveTo and each later point extends it with lineTo,
        // so points are joined in list order.
        Geometry.Point point = points.get(0);
        path.moveTo(Utilities.getPixelsFromPoints(context, point.getX()), Utilities.getPixelsFromPoints(context, point.getY()));

        for (int pointIndex = 1; pointIndex < pointCount; ++pointIndex) {
            point = points.get(pointIndex);
            path.lineTo(Utilities.getPixelsFromPoints(context, point.getX()), Utilities.getPixelsFromPoints(context, point.getY()));
        }

        //Stroked
        paint.setColor(borderColor);
        // The border pass is wider by borderWidth on each side. For example, thickness 4 and
        // border 1 give a stroke 6 wide, and the 4-wide fill pass over it leaves 1 of border
        // showing on both edges.
        paint.setStrokeWidth((2 * borderWidth) + thickness);
        canvas.drawPath(path, paint);

        paint.setColor(fillColor);
        paint.setStrokeWidth(thickness);
        canvas.drawPath(path, paint);
    }

    protected Paint preparePaint() {
        Paint paint = super.preparePaint();

        // Round caps extend each pass by half its width past the end points, so the border ring
        // also wraps the line ends and corners.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    public void copyProperties(Shape source, Shape destination, boolean copyOnlyProperties) {
        super.copyProperties(source, destination, copyOnlyProperties);

        if ((source instanceof LineShape) && (destination instanceof LineShape)) {
            LineShape lineDestination = (LineShape) destination;
            LineShape lineSource = (LineShape) source;

            // Thickness is copied in both modes; the points are only replaced when
            // copyOnlyProperties is false.
            lineDestination.setThickness(lineSource.getThickness());

            if (!copyOnlyProperties) {
                lineDestination.setPoints(new ArrayList<Point>(this.getPoints()));
            }
        }
    }

    public LineShape copy() {
        LineShape copiedShape = (LineShape) super.copy();

        // The copy ends up with a list object of its own, but the Point elements inside it are
        // still shared.
        copiedShape.setPoints(new ArrayList<Point>(copiedShape.getPoints()));

        return copiedShape;
    }

    /**
     * Moves every point by dx and dy into a new list; for example (1, 2) with dx 3 and dy -1
     * becomes (4, 1). The old list object is not modified, so anything still holding it keeps the
     * previous positions.
     */
    public void updatePointsPosition(float dx, float dy) {
        List<Point> oldPoints = getPoints();
        List<Point> newPoints = new ArrayList<>();
        for (Point point : oldPoints) {
            Point newPoint = new Point(point.getX() + dx, point.getY() + dy);
            newPoints.add(newPoint);
        }

        setPoints(newPoints);
    }
}
