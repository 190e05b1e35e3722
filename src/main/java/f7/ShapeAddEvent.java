package f7;

/**
 * A flat shape turned into a 3D one; type 0 an arrow, 1 a line, 2 an image.
 */
public final class ShapeAddEvent extends ShapeEvent {
    public final int type;

    public ShapeAddEvent(String id, int type) {
        super(id);
        this.type = type;
    }
}
