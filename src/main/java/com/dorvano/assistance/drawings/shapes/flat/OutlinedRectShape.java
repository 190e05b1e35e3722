package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * A shape drawn in its absolute inner bounds (see RectShape2): a line in the fill colour over a
 * wider outline in the stroke colour. Subclasses give the figure.
 */
public abstract class OutlinedRectShape extends RectShape2 {
    public OutlinedRectShape(String name) {
        super(name);
    }

    protected abstract void drawBounds(Canvas canvas, float left, float top, float right, float bottom, Paint paint);

    @Override
    public final void draw(Context context, Canvas canvas) {
        Rect bounds = getInnerBounds();
        float left = Utilities.getPixelsFromPoints(context, bounds.getOrigin().x);
        float top = Utilities.getPixelsFromPoints(context, bounds.getOrigin().y);
        float right = left + Utilities.getPixelsFromPoints(context, bounds.getSize().width);
        float bottom = top + Utilities.getPixelsFromPoints(context, bounds.getSize().height);
        float lineWidth = Utilities.getPixelsFromPoints(context, getStrokeWidth());

        Paint outline = strokePaint.get(this);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(lineWidth + Utilities.getPixelsFromPoints(context, getOutlineWidth()) * 2.0f);
        outline.setColor(getStrokeColor());
        drawBounds(canvas, left, top, right, bottom, outline);

        Paint line = fillPaint.get(this);
        line.setStyle(getStrokeStyle() == StrokeStyle.FILLED ? Paint.Style.FILL : Paint.Style.STROKE);
        line.setStrokeWidth(lineWidth);
        line.setColor(getFillColor());
        drawBounds(canvas, left, top, right, bottom, line);
    }
}
