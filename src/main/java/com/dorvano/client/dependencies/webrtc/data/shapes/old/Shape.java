package com.dorvano.client.dependencies.webrtc.data.shapes.old;

/**
 * Base of the old protocol's shapes: the colour they carry, null when the sender gave none.
 */
public abstract class Shape {
    public Integer color;
}
