/*
 * Draws an arrow by stretching and rotating a drawable from a start point to an end point, tinted
 * with the fill color. Each end is kept twice: as an absolute point and as a handle converted with
 * toRelativePoint and toAbsolutePoint. Setting a point with the flag true stores its handle.
 * Setting a handle with the flag true recomputes its point. updateBounds rebuilds both points from
 * their handles after the shape's bounds change. draw maps the points into scene drawing space,
 * converts them to pixels, sizes the drawable so its diagonal spans them, and rotates the canvas
 * about the start.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.data.Geometry.Size;
import com.jackfelle.jfkit.utilities.Utilities;

public final class ArrowShape extends FlatShape
{
    private Drawable arrowDrawable;

    /**
     * Subtracted from the computed angle in draw. With 45 and a square drawable, an end point down
     * and to the right of the start (dx equal to dy) gives atan2 = 45, so the angle is 0 and the
     * box diagonal already runs from start to end.
     */
    private float angleOffset = 45.0f;

    private Point startPoint = Geometry.b;

    private Point endPoint = Geometry.b;

    /**
     * Relative form of startPoint; updateStartHandle turns it back into startPoint.
     */
    private Point startHandle = Geometry.b;

    private Point endHandle = Geometry.b;

    //! Create an arrow shape to be drawn on a canvas.
    /*!
     \param name The name of the shape.
     \param drawable The drawable image.
     */
    public ArrowShape(String name, Drawable drawable)

    {
        super(name);
        arrowDrawable = drawable;
    }

    public final Point getStartPoint()
    {
        return startPoint;
    }

    public final Point getEndPoint()
    {
        return endPoint;
    }

    public final Point getEndHandle()
    {
        return endHandle;
    }

    /**
     * An unchanged point returns early, so nothing is redrawn. With the flag true the handle is
     * rebuilt as well, passing false so it does not convert back again.
     */
    public final void setStartPoint(Point position, boolean async)
    {
        if (startPoint.equals(position))
            return;

        startPoint = position;
        if (async)
        {
            setStartHandle(toRelativePoint(position), false);
        }

        invalidate();
    }

    public final void setEndPoint(Point position, boolean async)
    {
        if (endPoint.equals(position))
            return;

        endPoint = position;
        if (async)
        {
            setEndHandle(toRelativePoint(position), false);
        }

        invalidate();
    }

    /**
     * Never invalidates by itself. With the flag true, the redraw comes from setStartPoint, and
     * only if the absolute point actually changes.
     */
    public final void setStartHandle(Point position, boolean async)
    {
        if (startHandle.equals(position))
            return;

        startHandle = position;
        if (async)
        {
            updateStartHandle();
        }
    }

    public final void setEndHandle(Point position, boolean async)
    {
        if (endHandle.equals(position))
            return;

        endHandle = position;
        if (async)
        {
            updateEndHandle();
        }
    }

    /**
     * Passes false so the point derived from the handle does not overwrite the handle it came
     * from.
     */
    public final void updateStartHandle()
    {
        setStartPoint(toAbsolutePoint(startHandle), false);
    }

    public final void updateEndHandle()
    {
        setEndPoint(toAbsolutePoint(endHandle), false);
    }

    //! \name FlatShape
    //@{

    @Override
    public final Point getTailPoint()
    {
        // The tail is the absolute start point.
        return startPoint;
    }

    /**
     * The head reports the start handle, not the end point.
     */
    @Override
    public final Point getHeadPoint()
    {
        return startHandle;
    }

    @Override
    public final void updateBounds(Rect oldOuterBounds, Rect sceneBounds)
    {
        super.updateBounds(oldOuterBounds, sceneBounds);

        // Handles are the form that survives a bounds change, so both absolute points are rebuilt
        // from them once the parent has updated the bounds.
        updateStartHandle();
        updateEndHandle();
    }

    @Override
    public final String getTypeName()
    {
        return "FlatArrowShape";
    }

    //! Draw an arrow shape on the canvas.
    /*!
     \param context The context.
     \param canvas The canvas to draw with.
     */
    @Override
    public final void draw(Context context, Canvas canvas)
    {
        float x1, y1;
        float x2, y2;

        Drawable drawable = arrowDrawable;

        Rect sceneBounds = getSceneBounds();

        // Points are mapped into scene drawing space first and only then converted from points to
        // pixels, so distance and angle are in pixels.
        Point p1 = toDrawingPoint(startPoint, sceneBounds);
        Point p2 = toDrawingPoint(endPoint, sceneBounds);

        x1 = Utilities.getPixelsFromPoints(context, p1.getX());
        y1 = Utilities.getPixelsFromPoints(context, p1.getY());

        x2 = Utilities.getPixelsFromPoints(context, p2.getX());
        y2 = Utilities.getPixelsFromPoints(context, p2.getY());

        double dx = x2 - x1;
        double dy = y2 - y1;
        double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

        double ratio = (double) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        // Worked number: distance 100 and ratio 1 give 100 / sqrt(2) ≈ 70.7 for the box
        // width. The height is div / ratio.
        double div = distance * ratio / Math.sqrt(1 + Math.pow(ratio, 2));
        // atan2(dx, dy) measures from the +y axis toward +x. For example, dx 0 and dy 100 give 0 -
        // 45 = -45, and the canvas is turned 45 degrees the other way.
        float angle = (float) Math.toDegrees(Math.atan2(dx, dy)) - angleOffset;

        // save and restore keep the rotation from affecting anything else drawn on this canvas.
        canvas.save();

        // Rotates about the start point, so the box corner placed there stays fixed.
        canvas.rotate(-angle, x1, y1);
        int w = (int) Math.round(x1 + div);
        int h = (int) Math.round(y1 + (div / ratio));

        // The box's top-left is the start point. Its diagonal equals the pixel distance: for ratio
        // 1 and distance 100 the sides are about 70.7 each, and sqrt(70.7² + 70.7²) ≈ 100.
        drawable.setBounds(Math.round(x1), Math.round(y1), w, h);

        // Color filter
        Integer fillColor = getFillColor();

        // MULTIPLY tints the image by the fill color. The filter stays set on the drawable after
        // this draw.
        drawable.setColorFilter(fillColor, PorterDuff.Mode.MULTIPLY);

        drawable.draw(canvas);

        canvas.restore();
    }

    //@}
}
