package com.dorvano.assistance.drawings.shapes.flat;

/**
 * Hears when a flat shape it holds changes and has to be drawn again.
 */
public interface FlatShapeListener {
    default void onShapeInvalidated(FlatShape shape) {
    }
}
