/*
 * Models an arrow annotation as a head point and a tail point that can be stored in relative or
 * absolute coordinates. Changing either point asks the delegate to redraw. Conversion to absolute
 * or relative maps both points against source bounds. Drawing stretches and rotates a fixed arrow
 * drawable so that it spans from head to tail.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dorvano.client.R;
import com.dorvano.client.application.AppResources;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

public class ArrowShape extends Shape {
    //region: Properties
    //region: Property: Arrow Head
    // Arrow Head
    private Geometry.Point _head;

    /**
     * Head point, in the shape's current coordinate system (relative or absolute).
     */
    public Geometry.Point getHead() {
        return _head;
    }

    /**
     * Setting a value equal to the current one is ignored, so no redraw is requested.
     */
    public void setHead(Geometry.Point aHead) {
        // Filter
        if (Utilities.areObjectsEqual(_head, aHead)) { return; }

        // Set Value
        _head = aHead;
        notifyDelegateRedraw();
    }
    //endregion

    //region: Property: Arrow Tail
    // Arrow Tail
    private Geometry.Point _tail;

    public Geometry.Point getTail() {
        return _tail;
    }

    /**
     * Same rule as setHead: equal values are skipped, and any real change triggers a redraw.
     */
    public void setTail(Geometry.Point aTail) {
        // Filter
        if (Utilities.areObjectsEqual(_tail, aTail)) { return; }

        // Set Value
        _tail = aTail;
        notifyDelegateRedraw();
    }
    //endregion
    //endregion

    //region: Class Initializers
    public static ArrowShape newAbsolute(Geometry.Point aHead, Geometry.Point aTail) {
        return new ArrowShape(false, aHead, aTail);
    }

    /**
     * A relative arrow keeps its points in relative form until getAbsolute maps them against
     * source bounds.
     */
    public static ArrowShape newRelative(Geometry.Point aHead, Geometry.Point aTail) {
        return new ArrowShape(true, aHead, aTail);
    }
    //endregion

    //region: Lifecycle
    @Override
    protected ArrowShape newInstanceOfThisClass(boolean aIsRelative) {
        return new ArrowShape(aIsRelative);
    }

    protected ArrowShape(boolean aIsRelative) {
        // Both points start at zero; copyProperties or the setters are expected to fill them in.
        this(aIsRelative, Geometry.POINT_ZERO, Geometry.POINT_ZERO);
    }

    protected ArrowShape(boolean aIsRelative, Geometry.Point aHead, Geometry.Point aTail) {
        // Initialize Super
        super(aIsRelative);

        // Initialize Properties
        _head = aHead;
        _tail = aTail;
    }
    //endregion

    //region: Coordinate System Conversion Methods
    @Override
    public ArrowShape getAbsolute(Geometry.Rect aSrcBounds) {
        // Initialize Result
        ArrowShape result = (ArrowShape) super.getAbsolute(aSrcBounds);
        // Points are remapped only when this shape is relative; an absolute shape keeps the points
        // the superclass result already has.
        if (isRelative()) {
            result.setHead(getAbsolutePoint(getHead(), aSrcBounds));
            result.setTail(getAbsolutePoint(getTail(), aSrcBounds));
        }
        return result;
    }

    @Override
    public ArrowShape getRelative(Geometry.Rect aSrcBounds) {
        // Initiaze Result
        ArrowShape result = (ArrowShape) super.getRelative(aSrcBounds);
        // Points are remapped only for an absolute source, the reverse of getAbsolute.
        if (isAbsolute()) {
            result.setHead(getRelativePoint(getHead(), aSrcBounds));
            result.setTail(getRelativePoint(getTail(), aSrcBounds));
        }
        return result;
    }
    //endregion

    //region: Drawing Methods
    @Override
    public Geometry.Point anchorForShape() {
        // The head is the shape's anchor point.
        return getHead();
    }

    @Override
    public void drawInCanvas(Context context, Canvas aCanvas) {
        // Validate params
        Drawable theArrow = AppResources.getDrawable(context, R.drawable.assistance_drawing_arrow_straight);
        if (theArrow == null) {
            return;
        }

        // Extract Data
        Geometry.Point theHead = getHead();

        // Points are turned into pixels before any distance or angle is measured, so the canvas
        // math below is all in pixels.
        float theHeadX = Utilities.getPixelsFromPoints(context, theHead.getX());
        float theHeadY = Utilities.getPixelsFromPoints(context, theHead.getY());

        Geometry.Point theTail = getTail();

        float theTailX = Utilities.getPixelsFromPoints(context, theTail.getX());
        float theTailY = Utilities.getPixelsFromPoints(context, theTail.getY());

        // Calculate the distance between the head and tail of the arrow
        double theDeltaX = theTailX - theHeadX;
        double theDeltaY = theTailY - theHeadY;

        // Example: head (0,0) and tail (0,100) give deltas 0 and 100, so the length is 100.
        double theLength = Math.sqrt(Math.pow(theDeltaX, 2) + Math.pow(theDeltaY, 2));

        // Calculate the arrow length required to meet the head and tail
        double theWidth = theArrow.getIntrinsicWidth();
        double theHeight = theArrow.getIntrinsicHeight();

        // Calculate the width to height ratio
        double theRatio = theWidth / theHeight;

        // Calculate 'rx'
        double theValue = Math.sqrt((Math.pow(theRatio, 2) + Math.pow(theLength, 2)) / (1 + theRatio));

        // Calculate the angle for arrow's direction
        float theAngle = (float) Math.toDegrees(Math.atan2(theDeltaX, theDeltaY)) - 45f;

        // Draw arrow
        aCanvas.save();
        aCanvas.rotate(-theAngle, theHeadX, theHeadY);
        // Bounds start at the head pixel, with width theValue and height theValue/ratio, so the
        // drawable keeps its aspect ratio (70.7 by 70.7 in the example).
        theArrow.setBounds(Math.round(theHeadX), Math.round(theHeadY), (int) Math.round(theHeadX + theValue), (int) Math.round(theHeadY + (theValue / theRatio)));
        // MULTIPLY tints the drawable with the shape's color; white is used when no color is set.
        theArrow.setColorFilter(Utilities.replaceIfNull(getColor(), Color.WHITE), PorterDuff.Mode.MULTIPLY);
        theArrow.draw(aCanvas);
        aCanvas.restore();
    }
    //endregion

    //region: Copying
    @Override
    public void copyProperties(Shape aSource, Shape aDestination, boolean aShouldSkipGeoValues) {
        // Copy Super's Properties
        super.copyProperties(aSource, aDestination, aShouldSkipGeoValues);

        // Validate Parameters
        if (!(aSource instanceof ArrowShape) || !(aDestination instanceof ArrowShape)) { return; }

        // Initialize Source/Destination
        ArrowShape theDestination = (ArrowShape) aDestination;
        ArrowShape theSource = (ArrowShape) aSource;

        // Copy Geometry Values
        if (!aShouldSkipGeoValues) {
            theDestination.setHead(theSource.getHead());
            theDestination.setTail(theSource.getTail());
        }
    }
    //endregion
}
