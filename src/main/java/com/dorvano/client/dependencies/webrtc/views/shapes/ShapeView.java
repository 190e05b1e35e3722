/*
 * A view that draws a single Shape, held in two forms: the relative shape that callers set, and an
 * absolute shape derived from it for the view's current bounds. Changing the relative shape, or a
 * size change that alters the drawing bounds, runs updateAbsoluteShape, which builds a new
 * absolute shape and stores it through setAbsoluteShape. Storing moves the delegate link from the
 * old shape to the new one, switches ImageShape animation on only while the view is attached, and
 * invalidates the view. onDraw asks the absolute shape to paint itself, and a shape can request
 * another frame through onRedraw.
 */
package com.dorvano.client.dependencies.webrtc.views.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.roots.AppView;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Utilities;

public class ShapeView extends AppView implements Shape.Delegate {


    /// MARK: Public - Accessors

    private Shape _absoluteShape;
    public Shape getAbsoluteShape() { return _absoluteShape; }
    private void setAbsoluteShape(Shape shape) {

        // Because && binds tighter than ||, this reads as (non-null and relative) or equal to the
        // current shape: relative shapes are never stored here, and an equal value changes
        // nothing.
        if (shape != null && shape.isRelative() || Utilities.areObjectsEqual(_absoluteShape, shape)) {
            return;
        }

        if (_absoluteShape != null) {

            // Unlinks the outgoing shape so its redraw requests stop reaching this view, and stops
            // its image animation.
            _absoluteShape.setDelegate(null);

            if (_absoluteShape instanceof ImageShape) {
                ((ImageShape)_absoluteShape).setAnimated(false);
            }
        }

        _absoluteShape = shape;

        if (_absoluteShape != null) {

            _absoluteShape.setDelegate(this);

            if (_absoluteShape instanceof ImageShape) {
                ((ImageShape)_absoluteShape).setAnimated(isAttachedToWindow());
            }
        }

        invalidate();
    }

    private Shape _relativeShape;
    public  Shape getRelativeShape() { return _relativeShape; }
    public  void  setRelativeShape(Shape shape) {

        // Absolute shapes are ignored; null is accepted and clears the absolute shape as well.
        if (shape != null && shape.isAbsolute()) {
            return;
        }

        _relativeShape = shape;

        updateAbsoluteShape();
    }

    private Geometry.Rect _drawingBounds;
    protected Geometry.Rect getDrawingBounds() { return _drawingBounds; }
    private void   setDrawingBounds(Geometry.Rect bounds) {

        // Skipping equal bounds avoids rebuilding the absolute shape on layout passes that do not
        // change the size.
        if (Utilities.areObjectsEqual(_drawingBounds, bounds)) {
            return;
        }

        _drawingBounds = bounds;

        updateAbsoluteShape();
    }

    /// MARK: Lifecycle - Initialization

    {{ _drawingBounds = Geometry.RECT_ZERO; updateDrawingBounds(); }}

    public ShapeView(Context context) {
        super(context);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /// MARK: Protected - Event Processing

    protected void updateAbsoluteShape() {

        Shape shape = getRelativeShape();

        // A null relative shape produces a null absolute shape, which clears the drawing and
        // unlinks the previous shape.
        setAbsoluteShape((shape == null) ? null : shape.getAbsolute(getDrawingBounds()));

        if (getAbsoluteShape() != null) {
            // The 3D anchor is copied from the relative shape onto whichever absolute shape is now
            // current, even when setAbsoluteShape kept the previous one because the values were
            // equal.
            getAbsoluteShape().setAnchor3D(shape.getAnchor3D());
        }
    }

    /// MARK: Lifecycle - View

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        Shape shape = getAbsoluteShape();

        if (shape instanceof  ImageShape) {
            ((ImageShape)shape).setAnimated(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        Shape shape = getAbsoluteShape();

        if (shape instanceof ImageShape) {
            ((ImageShape)shape).setAnimated(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Context context = getContext();

        // Drawing needs a Context, so without one the frame is left as the superclass drew it.
        if (context == null) {
            return;
        }

        Shape shape = getAbsoluteShape();

        if (shape != null) {
            shape.drawInCanvas(context, canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the bounds from the new size, which leads to a new absolute shape when the
        // bounds actually differ.
        updateDrawingBounds();
    }

    /// MARK: Utilities

    protected void updateDrawingBounds() {

        setDrawingBounds(Views.getViewBounds(this));
    }

    /// MARK: Shape.Delegate

    @Override
    public void onRedraw(Shape sender) {
        // postInvalidate may be called from any thread, so a shape can request a redraw off the UI
        // thread.
        postInvalidate();
    }
}
