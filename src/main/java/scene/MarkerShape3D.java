package scene;

import f7.ShapeEvent;

/**
 * A mark placed in the AR scene, with the kind of mark it is.
 */
public final class MarkerShape3D extends ShapeEvent {
    public final int type;

    public MarkerShape3D(String id, int type) {
        super(id);
        this.type = type;
    }
}
