/*
 * Draws a single dot at a position as a filled circle with a border ring, using thickness as the
 * radius. getAbsolute and getRelative map the position with getAbsolutePoint or getRelativePoint,
 * but only when the shape is in the other coordinate mode. MarkerShape builds on this class with a
 * larger default radius.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

public class PointShape extends Shape {

    // region Properties

    private Point _position;

    public Point getPosition() {
        return _position;
    }

    protected void setPosition(Point position) {
        _position = position;
    }

    /**
     * Circle radius in points, not a diameter; defaults to 4.
     */
    private float _thickness;

    public float getThickness() {
        return _thickness;
    }

    public void setThickness(float thickness) {
        _thickness = thickness;
    }

    public Point anchorForShape() {
        return getPosition();
    }

    // endregion



    // region Construction

    public static PointShape newAbsolute(Point position) {
        return new PointShape(false, position);
    }

    public static PointShape newRelative(Point position) {
        return new PointShape(true, position);
    }

    protected PointShape newInstanceOfThisClass(boolean isRelative) {
        return new PointShape(isRelative);
    }

    protected PointShape(boolean isRelative) {
        this(isRelative, Geometry.POINT_ZERO);
    }

    protected PointShape(boolean isRelative, Point position) {
        super(isRelative);

        _position = position;
        _thickness = 4;
    }

    // endregion



    // region Copying

    @Override
    public PointShape getAbsolute(Rect drawingBounds) {
        PointShape absoluteGeometry = (PointShape) super.getAbsolute(drawingBounds);

        // Only a relative shape has its position mapped; an absolute one keeps what the superclass
        // call gave it.
        if (isRelative()) {
            absoluteGeometry.setPosition(this.getAbsolutePoint(getPosition(), drawingBounds));
        }

        return absoluteGeometry;
    }

    @Override
    public PointShape getRelative(Rect drawingBounds) {
        PointShape relativeGeometry = (PointShape) super.getRelative(drawingBounds);

        if (isAbsolute()) {
            relativeGeometry.setPosition(this.getRelativePoint(getPosition(), drawingBounds));
        }

        return relativeGeometry;
    }

    // endregion


    // region Drawing

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {
        Point position = getPosition();
        float xPos = Utilities.getPixelsFromPoints(context, position.getX());
        float yPos = Utilities.getPixelsFromPoints(context, position.getY());
        // Thickness becomes the radius. For example, 4 with border 1 draws a border circle of
        // radius 5 and a fill circle of radius 4 over it.
        float radius = Utilities.getPixelsFromPoints(context, getThickness());
        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());

        Integer borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
        Integer fillColor = Utilities.replaceIfNull(getColor(), Color.WHITE);

        Paint paint = this.getPaint();
        paint.setStyle(Paint.Style.FILL);

        // The border circle has to be drawn first, so the smaller fill circle covers its middle
        // and leaves only a ring.
        paint.setColor(borderColor);
        canvas.drawCircle(xPos, yPos, radius + borderWidth, paint);

        paint.setColor(fillColor);
        canvas.drawCircle(xPos, yPos, radius, paint);
    }

    // endregion

    @Override
    public void copyProperties(Shape source, Shape destination, boolean copyOnlyProperties) {
        super.copyProperties(source, destination, copyOnlyProperties);

        if ((source instanceof PointShape) && (destination instanceof PointShape)) {
            PointShape pointDestination = (PointShape) destination;
            PointShape pointSource = (PointShape) source;

            // Thickness is copied in both modes. The position is copied only when
            // copyOnlyProperties is false, and then the same Point object is shared.
            pointDestination.setThickness(pointSource.getThickness());

            if (!copyOnlyProperties) {
                pointDestination.setPosition(pointSource.getPosition());
            }
        }
    }

}
