/*
 * Receives shape choices; onLayoutChanged is optional, and its default does nothing.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import app.shapes.ShapeType;

public interface ShapeSelectionHandler {
    void selectShape(ShapeType shape);

    default void onLayoutChanged(int value) {
    }
}
