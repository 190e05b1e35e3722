/*
 * A point-positioned blink marker, created in relative or absolute coordinates from a position.
 * Its only own behavior is a border width of 2 and a thickness of 12 at construction. The
 * coordinate conversions narrow the superclass result to this type.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import com.jackfelle.jfkit.data.Geometry;

public class BlinkShape extends PointShape {
    //region: Class Initializers
    public static BlinkShape newAbsolute(Geometry.Point aPosition) {
        return new BlinkShape(false, aPosition);
    }

    public static BlinkShape newRelative(Geometry.Point aPosition) {
        return new BlinkShape(true, aPosition);
    }
    //endregion

    //region: Lifecycle
    @Override
    protected BlinkShape newInstanceOfThisClass(boolean aIsRelative) {
        return new BlinkShape(aIsRelative);
    }

    protected BlinkShape(boolean aIsRelative) {
        this(aIsRelative, Geometry.POINT_ZERO);
    }

    /**
     * Both constructors end here, so every blink shape gets the border width and thickness
     * defaults.
     */
    protected BlinkShape(boolean aIsRelative, Geometry.Point aPosition) {
        // Initialize Super
        super(aIsRelative, aPosition);

        // Initialize Properties
        setBorderWidth(2);
        setThickness(12);
    }
    //endregion

    //region: Coordinate System Conversion Methods
    @Override
    public BlinkShape getAbsolute(Geometry.Rect aSrcBounds) {
        // Initialize Result
        return (BlinkShape) super.getAbsolute(aSrcBounds);
    }

    @Override
    public BlinkShape getRelative(Geometry.Rect aSrcBounds) {
        // Initiaze Result
        return (BlinkShape) super.getRelative(aSrcBounds);
    }
    //endregion
}
