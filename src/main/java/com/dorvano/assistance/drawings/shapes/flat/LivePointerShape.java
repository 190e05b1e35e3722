package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * The pointer a finger moves over the board while it touches it: a dot that follows the finger and
 * is shown to the other side as it moves.
 */
public final class LivePointerShape extends TrackedShape {
    public static final int SIZE = 14;

    private Point point = Geometry.b;
    private Point handle = Geometry.b;

    public LivePointerShape(String name) {
        super(name);
    }

    public Point getPoint() {
        return point;
    }

    /**
     * With async true the relative handle is recomputed from the point.
     */
    public void moveTo(Point position, boolean async) {
        if (point.equals(position)) {
            return;
        }
        point = position;
        if (async) {
            handle = toRelativePoint(position);
        }
        invalidate();
    }

    @Override
    public void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
        super.updateBounds(oldOuterBounds, sceneBounds);
        moveTo(toAbsolutePoint(handle), false);
    }

    @Override
    public Point getTailPoint() {
        return point;
    }

    @Override
    public Point getHeadPoint() {
        return handle;
    }

    @Override
    public String getTypeName() {
        return "FlatLivePointerShape";
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        Point center = toDrawingPoint(point, getSceneBounds());
        Paint paint = fillPaint.get(this);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getFillColor());
        canvas.drawCircle(Utilities.getPixelsFromPoints(context, center.x), Utilities.getPixelsFromPoints(context, center.y),
                Utilities.getPixelsFromPoints(context, SIZE / 2.0F), paint);
    }
}
