package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * A rectangle drawn on the board, kept in its absolute inner and relative outer bounds (see
 * RectShape2): a line in the fill colour over a wider outline in the stroke colour.
 */
public final class RectangleShape extends RectShape2 {
    public RectangleShape(String name) {
        super(name);
    }

    @Override
    public final String getTypeName() {
        return "FlatRectShape";
    }

    @Override
    public final void draw(Context context, Canvas canvas) {
        Rect bounds = getInnerBounds();
        float left = Utilities.g(context, bounds.b().x);
        float top = Utilities.g(context, bounds.b().y);
        float right = left + Utilities.g(context, bounds.e().width);
        float bottom = top + Utilities.g(context, bounds.e().height);
        float lineWidth = Utilities.g(context, getStrokeWidth());

        Paint outline = strokePaint.a(this);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(lineWidth + Utilities.g(context, getOutlineWidth()) * 2.0f);
        outline.setColor(getStrokeColor());
        canvas.drawRect(left, top, right, bottom, outline);

        Paint line = fillPaint.a(this);
        line.setStyle(getStrokeStyle() == StrokeStyle.FILLED ? Paint.Style.FILL : Paint.Style.STROKE);
        line.setStrokeWidth(lineWidth);
        line.setColor(getFillColor());
        canvas.drawRect(left, top, right, bottom, line);
    }
}
