package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * A round mark of one colour at a point of the scene, with an outline in the stroke colour. Its
 * point is kept absolute and relative, like the other flat shapes.
 */
public abstract class ColoredShape extends FlatShape {
    private Point point = Geometry.b;
    private Point handle = Geometry.b;
    private int size;

    public ColoredShape(String name) {
        super(name);
    }

    /**
     * Red with a white outline, the colours that stand out on a video.
     */
    public final void applyDefaultStyle() {
        setShapePrimaryColor(Color.RED);
        setShapeSecondaryColor(Color.WHITE);
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        if (this.size == size) {
            return;
        }
        this.size = size;
        invalidate();
    }

    public final Point getPoint() {
        return point;
    }

    /**
     * With async true the relative handle is recomputed from the point.
     */
    public final void setPoint(Point position, boolean async) {
        if (point.equals(position)) {
            return;
        }
        point = position;
        if (async) {
            handle = toRelativePoint(position);
        }
        invalidate();
    }

    /**
     * The point relative to the scene (0 to 1), as the other side sends it; the absolute point
     * follows from the scene bounds.
     */
    public final void setHandle(Point relative) {
        handle = relative;
        setPoint(toAbsolutePoint(relative), false);
    }

    @Override
    public void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
        super.updateBounds(oldOuterBounds, sceneBounds);
        setPoint(toAbsolutePoint(handle), false);
    }

    @Override
    public final Point getTailPoint() {
        return point;
    }

    @Override
    public final Point getHeadPoint() {
        return handle;
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        Point center = toDrawingPoint(point, getSceneBounds());
        float x = Utilities.getPixelsFromPoints(context, center.x);
        float y = Utilities.getPixelsFromPoints(context, center.y);
        float radius = Utilities.getPixelsFromPoints(context, size / 2.0F);

        Paint fill = fillPaint.get(this);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(getFillColor());
        canvas.drawCircle(x, y, radius, fill);

        Paint stroke = strokePaint.get(this);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(Utilities.getPixelsFromPoints(context, getOutlineWidth()));
        stroke.setColor(getStrokeColor());
        canvas.drawCircle(x, y, radius, stroke);
    }
}
