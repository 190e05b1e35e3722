package scene;

import f7.ShapeEvent;

/**
 * A text placed in the AR scene.
 */
public final class TextShape3D extends ShapeEvent {
    public TextShape3D(String id) {
        super(id);
    }
}
