package com.dorvano.assistance.drawings.shapes.flat;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A rectangle drawn on the board in its absolute inner bounds (see OutlinedRectShape).
 */
public final class RectangleShape extends OutlinedRectShape {
    public RectangleShape(String name) {
        super(name);
    }

    @Override
    public final String getTypeName() {
        return "FlatRectShape";
    }

    @Override
    protected final void drawBounds(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
