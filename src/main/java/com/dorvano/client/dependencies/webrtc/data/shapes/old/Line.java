/*
 * A line segment shape made of two mutable Point endpoints and a marker flag. getBounds returns
 * those same endpoint objects, so changing a returned point moves the line.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Line extends Shape {

    public Point origin, end;
    public boolean markerLine;


    public Line() {
        origin = new Point();
        end = new Point();

    }

    public Line(Point origin, Point end) {
        this.origin = origin;
        this.end = end;
    }

    public Line(float originX, float originY, float destX, float destY) {
        this.origin = new Point(originX, originY);
        this.end = new Point(destX, destY);
    }

    /**
     * The copy shares the source line's Point objects rather than copying them, so moving an
     * endpoint of one line in place (for example with Point.add) also moves the other.
     */
    public Line(Line line) {
        this.origin = line.origin;
        this.end = line.end;
        this.markerLine = line.markerLine;
        this.color = line.color;
    }

    /**
     * Returns the endpoints in the order origin, then end, not a min/max box.
     */
    public Point[] getBounds() {
        return new Point[] { origin, end };
    }


    public void setMarkerLine(boolean markerLine) {
        this.markerLine = markerLine;

    }

    public boolean isMarkerLine() {
        return markerLine;
    }

    @Override
    public String toString() {
        return  "[" + origin.toString() + "-" + end.toString() + "]";
    }
}
