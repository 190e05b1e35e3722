package com.dorvano.client.dependencies.webrtc.data.shapes.old;

/**
 * A width and a height, in pixels or points.
 */
public class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
