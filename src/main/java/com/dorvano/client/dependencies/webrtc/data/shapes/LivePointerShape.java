/*
 * Draws a crosshair pointer made of four arms pointing right, left, down and up from one position.
 * Each arm starts innerRadius from the centre, leaving a gap there, and ends at outerRadius. The
 * position is mapped between absolute and relative coordinates only when the shape is in the other
 * mode. Drawing strokes all four arms twice with the round-capped stroke paint from preparePaint:
 * first in the border colour at a wider width, then in the fill colour.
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

public class LivePointerShape extends Shape {
    /**
     * The anchor is the crosshair centre itself.
     */
    public Point anchorForShape() {
        return getPosition();
    }

    /**
     * Distance in points from the centre to where each arm starts; defaults to 10.
     */
    private float _innerRadius;

    public float getInnerRadius() {
        return _innerRadius;
    }

    public void setInnerRadius(float innerRadius) {
        _innerRadius = innerRadius;
    }

    /**
     * Distance in points from the centre to where each arm ends; defaults to 30, so each arm is 20
     * long by default.
     */
    private float _outerRadius;

    public float getOuterRadius() {
        return _outerRadius;
    }

    public void setOuterRadius(float outerRadius) {
        _outerRadius = outerRadius;
    }

    /**
     * Centre of the crosshair; it defaults to Geometry.POINT_ZERO when the shape is built without
     * a position.
     */
    private Point _position;

    public Point getPosition() {
        return _position;
    }

    protected void setPosition(Point position) {
        _position = position;
    }

    private float _thickness;

    public float getThickness() {
        return _thickness;
    }

    public void setThickness(float thickness) {
        _thickness = thickness;
    }

    public static LivePointerShape newAbsolute(Point position) {
        return new LivePointerShape(false, position);
    }

    public static LivePointerShape newRelative(Point position) {
        return new LivePointerShape(true, position);
    }

    protected LivePointerShape newInstanceOfThisClass(boolean isRelative) {
        return new LivePointerShape(isRelative);
    }

    protected LivePointerShape(boolean isRelative) {
        this(isRelative, Geometry.POINT_ZERO);
    }

    protected LivePointerShape(boolean isRelative, Point position) {
        super(isRelative);
        _innerRadius = (float) 10.0;
        _outerRadius = (float) 30.0;
        _position = position;
        _thickness = 4;
    }

    public LivePointerShape getAbsolute(Rect drawingBounds) {
        LivePointerShape absoluteGeometry = (LivePointerShape) super.getAbsolute(drawingBounds);

        if (isRelative()) {
            absoluteGeometry.setPosition(this.getAbsolutePoint(getPosition(), drawingBounds));
        }

        return absoluteGeometry;
    }

    public LivePointerShape getRelative(Rect drawingBounds) {
        LivePointerShape relativeGeometry = (LivePointerShape) super.getRelative(drawingBounds);

        if (isAbsolute()) {
            relativeGeometry.setPosition(this.getRelativePoint(getPosition(), drawingBounds));
        }

        return relativeGeometry;
    }

    public void drawInCanvas(Context context, Canvas canvas) {
        Point position = getPosition();
        float x = Utilities.getPixelsFromPoints(context, position.getX());
        float y = Utilities.getPixelsFromPoints(context, position.getY());
        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
        float innerRadius = Utilities.getPixelsFromPoints(context, getInnerRadius());
        float outerRadius = Utilities.getPixelsFromPoints(context, getOuterRadius());
        float thickness = Utilities.getPixelsFromPoints(context, getThickness());
        Integer fillColor = Utilities.replaceIfNull(getColor(), Color.WHITE);
        Integer borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);

        Path path = new Path();

        // Each call adds one arm. For a centre at x 100 with inner 10 and outer 30 (in pixels),
        // the right arm runs from x 110 to 130 and the left arm from 90 to 70.
        addLineToPath(path, x + innerRadius, y, x + outerRadius, y);
        addLineToPath(path, x - innerRadius, y, x - outerRadius, y);
        addLineToPath(path, x, y + innerRadius, x, y + outerRadius);
        addLineToPath(path, x, y - innerRadius, x, y - outerRadius);

        Paint paint = this.getPaint();

        //Stroked
        paint.setColor(borderColor);
        // The border stroke is wider than the fill stroke drawn over it by borderWidth on each
        // side, so a border outline shows around every arm.
        paint.setStrokeWidth((2 * borderWidth) + thickness);
        canvas.drawPath(path, paint);

        paint.setColor(fillColor);
        paint.setStrokeWidth(thickness);
        canvas.drawPath(path, paint);
    }

    protected Paint preparePaint() {
        Paint paint = super.preparePaint();

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    /**
     * moveTo before lineTo starts a new subpath, so the arms are not joined to one another through
     * the centre.
     */
    private static void addLineToPath(Path path, float x1, float y1, float x2, float y2) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public void copyProperties(Shape source, Shape destination, boolean copyOnlyProperties) {
        super.copyProperties(source, destination, copyOnlyProperties);

        if ((source instanceof LivePointerShape) && (destination instanceof LivePointerShape)) {
            LivePointerShape pointerDestination = (LivePointerShape) destination;
            LivePointerShape pointerSource = (LivePointerShape) source;

            // Thickness and both radii are copied in both modes. The position is copied only when
            // copyOnlyProperties is false, and then the same Point object is shared.
            pointerDestination.setThickness(pointerSource.getThickness());
            pointerDestination.setInnerRadius(pointerSource.getInnerRadius());
            pointerDestination.setOuterRadius(pointerSource.getOuterRadius());

            if (!copyOnlyProperties) {
                pointerDestination.setPosition(pointerSource.getPosition());
            }
        }
    }
}
