package f7;

import app.drawing.Shape;

import trackables.Trackable;

/**
 * A shape placed in the AR scene: its id, shared with the far side, and the trackable that
 * draws it.
 */
public abstract class ShapeEvent extends Shape {
    public Trackable shape;

    public ShapeEvent(String id) {
        super(id);
    }
}
