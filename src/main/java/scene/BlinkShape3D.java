package scene;

import f7.ShapeEvent;

/**
 * A blink placed in the AR scene.
 */
public final class BlinkShape3D extends ShapeEvent {
    public BlinkShape3D(String id) {
        super(id);
    }
}
