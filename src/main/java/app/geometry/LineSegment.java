package app.geometry;

/**
 * A straight segment of a drawing, from start to end, in one colour.
 */
public final class LineSegment {
    public final ColoredPoint start;
    public final ColoredPoint end;
    public Integer color;

    public LineSegment(float x1, float y1, float x2, float y2) {
        this.start = new ColoredPoint(x1, y1);
        this.end = new ColoredPoint(x2, y2);
    }
}
