package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * An oval inscribed in its absolute inner bounds, kept like a rectangle (see
 * RectShape2): a line in the fill colour over a wider outline in the stroke colour.
 */
public final class OvalShape extends RectShape2 {
    public OvalShape(String name) {
        super(name);
    }

    @Override
    public final String getTypeName() {
        return "FlatOvalShape";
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
        canvas.drawOval(left, top, right, bottom, outline);

        Paint line = fillPaint.a(this);
        line.setStyle(getStrokeStyle() == StrokeStyle.FILLED ? Paint.Style.FILL : Paint.Style.STROKE);
        line.setStrokeWidth(lineWidth);
        line.setColor(getFillColor());
        canvas.drawOval(left, top, right, bottom, line);
    }
}
