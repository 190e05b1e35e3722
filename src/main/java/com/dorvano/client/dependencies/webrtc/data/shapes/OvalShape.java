/*
 * Draws an ellipse inscribed in a bounds rectangle, either as a filled disc with a border ring or
 * as an outlined ring. The bounds are mapped with getAbsoluteRect or getRelativeRect, but only
 * when the shape is in the other coordinate mode. The drawing type inherited from ClosedShape
 * picks the branch in drawInCanvas. The outlined form also takes its stroke thickness from there.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.data.Geometry.Size;
import com.jackfelle.jfkit.utilities.Utilities;

public class OvalShape extends ClosedShape {
    /**
     * Anchors at the centre of the bounds rectangle.
     */
    public Point anchorForShape() {
        return getBounds().getCenter();
    }

    /**
     * Rectangle the oval is inscribed in; defaults to Geometry.RECT_ZERO.
     */
    private Rect _bounds;

    public Rect getBounds() {
        return _bounds;
    }

    public void setBounds(Rect bounds) {
        _bounds = bounds;
    }

    public static OvalShape newAbsolute(Rect bounds) {
        return new OvalShape(false, bounds);
    }

    public static OvalShape newRelative(Rect bounds) {
        return new OvalShape(true, bounds);
    }

    protected OvalShape newInstanceOfThisClass(boolean isRelative) {
        return new OvalShape(isRelative);
    }

    protected OvalShape(boolean isRelative) {
        this(isRelative, Geometry.RECT_ZERO);
    }

    protected OvalShape(boolean isRelative, Rect bounds) {
        super(isRelative);

        _bounds = bounds;
    }

    public OvalShape getAbsolute(Rect drawingBounds) {
        OvalShape absoluteGeometry = (OvalShape) super.getAbsolute(drawingBounds);

        if (isRelative()) {
            absoluteGeometry.setBounds(getAbsoluteRect(getBounds(), drawingBounds));
        }

        return absoluteGeometry;
    }

    public OvalShape getRelative(Rect drawingBounds) {
        OvalShape relativeGeometry = (OvalShape) super.getRelative(drawingBounds);

        if (isAbsolute()) {
            relativeGeometry.setBounds(getRelativeRect(getBounds(), drawingBounds));
        }

        return relativeGeometry;
    }

    public void drawInCanvas(Context context, Canvas canvas) {
        Rect bounds = getBounds();
        Point origin = bounds.getOrigin();
        Size size = bounds.getSize();
        float minX = origin.getX();
        float minY = origin.getY();
        // The far corner is origin plus size, and all four edges are then converted to pixels
        // separately.
        float maxX = minX + size.getWidth();
        float maxY = minY + size.getHeight();

        float x1 = Utilities.getPixelsFromPoints(context, minX);
        float y1 = Utilities.getPixelsFromPoints(context, minY);
        float x2 = Utilities.getPixelsFromPoints(context, maxX);
        float y2 = Utilities.getPixelsFromPoints(context, maxY);

        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());

        Integer borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
        Integer fillColor = Utilities.replaceIfNull(getColor(), Color.WHITE);

        Paint paint = this.getPaint();

        switch (getDrawingType()) {
            case FILLED:
                paint.setStyle(Paint.Style.FILL);

                // The border is a larger filled oval, grown by borderWidth on every side; the fill
                // oval then covers all of it except a ring. For example, x1 10, x2 30 and border 1
                // give an outer oval spanning 9 to 31.
                RectF oval = new RectF(x1 - borderWidth, y1 - borderWidth, x2 + borderWidth, y2 + borderWidth);
                paint.setColor(borderColor);
                canvas.drawOval(oval, paint);

                // Reuses the same RectF, reset to the unexpanded bounds, for the fill pass.
                oval.set(x1, y1, x2, y2);
                paint.setColor(fillColor);
                canvas.drawOval(oval, paint);
                break;

            case STROKED:
                float strokeThickness = Utilities.getPixelsFromPoints(context, getStrokeThickness());

                paint.setStyle(Paint.Style.STROKE);

                RectF oval2 = new RectF(x1, y1, x2, y2);
                paint.setColor(borderColor);
                // The outline is centred on the bounds edge. The border pass is wider by
                // borderWidth on each side, so a ring of border colour shows both inside and
                // outside the fill stroke.
                paint.setStrokeWidth((2 * borderWidth) + strokeThickness);
                canvas.drawOval(oval2, paint);

                paint.setColor(fillColor);
                paint.setStrokeWidth(strokeThickness);
                canvas.drawOval(oval2, paint);
                break;
        }
    }

    @Override
    public void copyProperties(Shape source, Shape destination, boolean copyOnlyProperties) {
        super.copyProperties(source, destination, copyOnlyProperties);

        //noinspection SimplifiableIfStatement
        if ((source instanceof OvalShape) && (destination instanceof OvalShape)) {
            OvalShape ovalDestination = (OvalShape) destination;
            OvalShape ovalSource = (OvalShape) source;

            // Only the geometry depends on the flag here; the bounds Rect reference is assigned,
            // not copied.
            if (!copyOnlyProperties) {
                ovalDestination.setBounds(ovalSource.getBounds());
            }
        }
    }
}
