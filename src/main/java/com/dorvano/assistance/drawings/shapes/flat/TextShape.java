package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * A text written on the board from a point. The point is kept absolute and relative like the
 * other flat shapes; the text is drawn in the fill colour with an outline in the stroke colour.
 */
public final class TextShape extends FlatShape {
    private static final float TEXT_SIZE = 18.0f;

    private Point startPoint = Geometry.b;
    private Point startHandle = Geometry.b;
    private Point anchorPoint;
    private String text;

    public TextShape(String name) {
        super(name);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
        invalidate();
    }

    public final Point getStartPoint() {
        return startPoint;
    }

    /**
     * With async true the relative point is recomputed from the absolute one.
     */
    public final void setStartPoint(Point position, boolean async) {
        if (startPoint.equals(position)) {
            return;
        }
        startPoint = position;
        if (async) {
            startHandle = toRelativePoint(position);
        }
        invalidate();
    }

    public final void setOrigin(Point position, boolean async) {
        setStartPoint(position, async);
    }

    /** The point the text hangs from in 3D; the start point unless set. */
    public final void setAnchorPoint(Point anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    @Override
    public void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
        super.updateBounds(oldOuterBounds, sceneBounds);
        setStartPoint(toAbsolutePoint(startHandle), false);
    }

    @Override
    public final Point getTailPoint() {
        return startPoint;
    }

    @Override
    public final Point getHeadPoint() {
        return startHandle;
    }

    @Override
    public final String getTypeName() {
        return "FlatTextShape";
    }

    @Override
    public final void draw(Context context, Canvas canvas) {
        String text = this.text;
        if (text == null || text.isEmpty()) {
            return;
        }
        Point point = toDrawingPoint(startPoint, getSceneBounds());
        float x = Utilities.getPixelsFromPoints(context, point.x);
        float y = Utilities.getPixelsFromPoints(context, point.y);

        Paint outline = strokePaint.get(this);
        outline.setTextSize(Utilities.getPixelsFromPoints(context, TEXT_SIZE));
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(Utilities.getPixelsFromPoints(context, getOutlineWidth()) * 2.0f);
        outline.setColor(getStrokeColor());
        canvas.drawText(text, x, y, outline);

        Paint fill = fillPaint.get(this);
        fill.setTextSize(Utilities.getPixelsFromPoints(context, TEXT_SIZE));
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(getFillColor());
        canvas.drawText(text, x, y, fill);
    }
}
