package com.dorvano.assistance.drawings.shapes.flat;

/**
 * A flat shape drawn on this side of the call. The board keeps track of these, so it knows
 * whether any local drawing is left to clear.
 */
public abstract class TrackedShape extends FlatShape {
    public TrackedShape(String name) {
        super(name);
    }
}
