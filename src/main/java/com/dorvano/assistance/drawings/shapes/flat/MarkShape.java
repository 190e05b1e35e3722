package com.dorvano.assistance.drawings.shapes.flat;

/**
 * A round mark at one point of the drawing, in the colour it was sent with.
 */
public final class MarkShape extends ColoredShape {
    public static final int DEFAULT_SIZE = 16;

    public MarkShape(String name) {
        super(name);
        applyDefaultStyle();
        setSize(DEFAULT_SIZE);
    }

    @Override
    public String getTypeName() {
        return "FlatMarkShape";
    }
}
