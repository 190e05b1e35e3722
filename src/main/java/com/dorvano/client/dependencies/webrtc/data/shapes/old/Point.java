/*
 * A 2D float point that is also a colored shape, with in-place addition, length from the origin
 * and Euclidean distance to another point.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Point extends Shape {
    public float x,y;

    public Point() {
        this.x = 0f;
        this.y = 0f;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, Integer col) {
        this.x = x;
        this.y = y;
        this.color = col;
    }

    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
        this.color = point.color;
    }

    /**
     * Changes this point in place and returns nothing, so every holder of this object sees the
     * shift.
     */
    public void add(Point point) {
        x += point.x;
        y += point.y;
    }


    public void setColor(int color) {
        this.color = color;
    }

    public double norm() {
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public String toString() {
        return  "(" + this.x + "," + this.y + ")";
    }

    /**
     * Straight-line distance: from (0,0) to (3,4) it is sqrt(9+16) = 5.
     */
    public float distanceTo(Point destination) {
        return (float) Math.sqrt((float) Math.pow(destination.x - this.x, 2) + (float) Math.pow(destination.y - this.y, 2));
    }
}
