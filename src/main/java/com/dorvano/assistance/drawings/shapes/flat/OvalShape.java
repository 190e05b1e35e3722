package com.dorvano.assistance.drawings.shapes.flat;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An oval inscribed in its absolute inner bounds, drawn like a rectangle (see
 * OutlinedRectShape).
 */
public final class OvalShape extends OutlinedRectShape {
    public OvalShape(String name) {
        super(name);
    }

    @Override
    public final String getTypeName() {
        return "FlatOvalShape";
    }

    @Override
    protected final void drawBounds(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawOval(left, top, right, bottom, paint);
    }
}
