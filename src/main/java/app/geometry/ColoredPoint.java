package app.geometry;

/**
 * A point of a drawing with its colour (null: the drawing's default colour).
 */
public final class ColoredPoint {
    public final float x;
    public final float y;
    public Integer color;

    public ColoredPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
