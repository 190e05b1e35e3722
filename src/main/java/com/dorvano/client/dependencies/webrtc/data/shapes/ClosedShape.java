package com.dorvano.client.dependencies.webrtc.data.shapes;

/**
 * Closed shape defaulting to STROKED, stroke thickness 4 and border width 1.
 */
public abstract class ClosedShape extends Shape {
    //region: Types
    public enum DrawingType {
        FILLED,
        STROKED
    }
    //endregion

    //region: Properties
    //region: Property: Drawing Type
    // Drawing Type
    private DrawingType _drawingType;

    public DrawingType getDrawingType() {
        return _drawingType;
    }

    public void setDrawingType(DrawingType aDrawingType) {
        // Unlike the ArrowShape setters, these setters never call notifyDelegateRedraw.
        _drawingType = aDrawingType;
    }
    //endregion

    //region: Prpoerty: Stroke Thickness
    // Stroke Thickness
    private float _strokeThickness;

    public float getStrokeThickness() {
        return _strokeThickness;
    }

    public void setStrokeThickness(float aStrokeThickness) {
        _strokeThickness = aStrokeThickness;
    }
    //endregion
    //endregion

    //region: Lifecycle
    protected ClosedShape(boolean aIsRelative) {
        // Initialize Super
        super(aIsRelative);

        // Initialize Properties
        _drawingType = DrawingType.STROKED;
        _strokeThickness = 4;

        // Border
        setBorderWidth(1);
    }
    //endregion

    //region: Copying
    @Override
    public void copyProperties(Shape aSource, Shape aDestination, boolean aShouldSkipGeoValues) {
        // Copy Super's Properties
        super.copyProperties(aSource, aDestination, aShouldSkipGeoValues);

        // Validate Parameters
        if (!(aSource instanceof ClosedShape) || !(aDestination instanceof ClosedShape)) { return; }

        // Initialize Source/Destination
        ClosedShape theDestination = (ClosedShape) aDestination;
        ClosedShape theSource = (ClosedShape) aSource;

        // Copy Values
        theDestination.setDrawingType(theSource.getDrawingType());
        // Drawing type and stroke thickness are copied even when geometry is skipped, since
        // neither is a geometric value.
        theDestination.setStrokeThickness(theSource.getStrokeThickness());
    }
    //endregion
}
