/*
 * A PointShape whose default dot radius is 8 instead of 4; drawing, coordinate mapping and copying
 * all come from PointShape.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;

public class MarkerShape extends PointShape {

    // region Construction

    public static MarkerShape newAbsolute(Point position) {
        return new MarkerShape(false, position);
    }

    public static MarkerShape newRelative(Point position) {
        return new MarkerShape(true, position);
    }

    protected MarkerShape newInstanceOfThisClass(boolean isRelative) {
        return new MarkerShape(isRelative);
    }

    protected MarkerShape(boolean isRelative) {
        this(isRelative, Geometry.POINT_ZERO);
    }

    protected MarkerShape(boolean isRelative, Point position) {
        super(isRelative, position);

        // PointShape draws thickness as the circle radius, so this default makes the marker dot
        // twice the size of a plain point.
        this.setThickness(8);
    }

    // endregion


    // region Copying

    @Override
    public MarkerShape getAbsolute(Rect drawingBounds) {
        // Only narrows the return type; the cast throws ClassCastException if the superclass
        // returns anything other than a MarkerShape.
        return (MarkerShape) super.getAbsolute(drawingBounds);
    }

    @Override
    public MarkerShape getRelative(Rect drawingBounds) {
        return (MarkerShape) super.getRelative(drawingBounds);
    }

    // endregion

}
