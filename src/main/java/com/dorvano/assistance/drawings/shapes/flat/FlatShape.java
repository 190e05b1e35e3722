package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Geometry.Point;
import com.jackfelle.jfkit.data.Geometry.Rect;
import com.jackfelle.jfkit.data.Geometry.Size;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.lang.ref.WeakReference;

import app.drawing.Shape;

/**
 * A shape drawn on the board over the video. Its geometry is kept twice: in absolute points of
 * the scene (the drawing bounds of the board) and relative to the scene (0 to 1 on each axis), the
 * form sent to the other side of the call, so each side draws it at the same place whatever its
 * view size. When the scene bounds change the subclasses rebuild their absolute points from the
 * relative ones.
 */
public abstract class FlatShape extends Shape {
    public enum StrokeStyle {
        STROKED,
        FILLED
    }

    private static final int DEFAULT_PRIMARY_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int DEFAULT_SECONDARY_COLOR = Color.WHITE;

    protected final ParameterizedLazy<Paint, FlatShape> fillPaint = ParameterizedLazy.newInstance(FlatShape::newFillPaint);
    protected final ParameterizedLazy<Paint, FlatShape> strokePaint = ParameterizedLazy.newInstance(FlatShape::newStrokePaint);

    private Rect sceneBounds = Geometry.d;
    private Integer primaryColor;
    private Integer secondaryColor;
    private float outlineWidth = 1.0F;
    private Geometry.Point3D position3D;
    private float[] projectionMatrix;
    private WeakReference<FlatShapeListener> listener;

    public FlatShape(String name) {
        super(name);
    }

    private static Paint newFillPaint(FlatShape shape) {
        return shape.getPaint();
    }

    private static Paint newStrokePaint(FlatShape shape) {
        return shape.getPaint();
    }

    //--------------------------------------------------------------------------------------------
    // Conversions between the coordinate spaces.

    /**
     * A point of a view, relative to the given bounds of it (0 to 1 inside them).
     */
    public static Point toRelativePoint(Point point, Rect bounds) {
        Size size = bounds.getSize();
        float x = size.width == 0 ? 0 : (point.x - bounds.getOrigin().x) / size.width;
        float y = size.height == 0 ? 0 : (point.y - bounds.getOrigin().y) / size.height;
        return new Point(x, y);
    }

    /**
     * A relative point (0 to 1) as a point of the view the bounds are in.
     */
    public static Point convertPoint(Point relative, Rect bounds) {
        Size size = bounds.getSize();
        return new Point(bounds.getOrigin().x + relative.x * size.width, bounds.getOrigin().y + relative.y * size.height);
    }

    /**
     * An absolute point of the scene as it is drawn: kept inside the scene's bounds.
     */
    public static Point toDrawingPoint(Point point, Rect sceneBounds) {
        Point origin = sceneBounds.getOrigin();
        float x = Math.max(origin.x, Math.min(point.x, origin.x + sceneBounds.getSize().width));
        float y = Math.max(origin.y, Math.min(point.y, origin.y + sceneBounds.getSize().height));
        return new Point(x, y);
    }

    /**
     * The bounding rect of a rect moved by a 2D transform: a 3×3 matrix (row-major) or a 4×4 one
     * (column-major, as OpenGL keeps it). No transform leaves it as it is.
     */
    public static Rect mapRect(Rect rect, float[] transform) {
        if (transform == null) {
            return rect;
        }
        Point origin = rect.getOrigin();
        Size size = rect.getSize();
        float[] xs = {origin.x, origin.x + size.width, origin.x, origin.x + size.width};
        float[] ys = {origin.y, origin.y, origin.y + size.height, origin.y + size.height};
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float x, y;
            if (transform.length >= 16) {
                x = transform[0] * xs[i] + transform[4] * ys[i] + transform[12];
                y = transform[1] * xs[i] + transform[5] * ys[i] + transform[13];
            } else {
                x = transform[0] * xs[i] + transform[1] * ys[i] + transform[2];
                y = transform[3] * xs[i] + transform[4] * ys[i] + transform[5];
            }
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        return new Rect(new Point(minX, minY), new Size(maxX - minX, maxY - minY));
    }

    public final Point toRelativePoint(Point point) {
        return toRelativePoint(point, sceneBounds);
    }

    public final Point toAbsolutePoint(Point relative) {
        return convertPoint(relative, sceneBounds);
    }

    public final Rect toRelativeRect(Rect rect) {
        Size size = getSceneSize();
        Point origin = toRelativePoint(rect.getOrigin());
        return new Rect(origin, new Size(size.width == 0 ? 0 : rect.getSize().width / size.width,
                size.height == 0 ? 0 : rect.getSize().height / size.height));
    }

    public final Rect toAbsoluteRect(Rect relative) {
        Size size = getSceneSize();
        return new Rect(toAbsolutePoint(relative.getOrigin()),
                new Size(relative.getSize().width * size.width, relative.getSize().height * size.height));
    }

    //--------------------------------------------------------------------------------------------
    // Scene.

    public final Size getSceneSize() {
        return sceneBounds.getSize();
    }

    public final Rect getSceneBounds() {
        return sceneBounds;
    }

    /**
     * The board's drawing bounds; a change rebuilds the absolute geometry.
     */
    public final void setDrawingBounds(Rect bounds) {
        if (bounds == null || bounds.equals(sceneBounds)) {
            return;
        }
        updateBounds(sceneBounds, bounds);
    }

    public void updateBounds(Rect oldOuterBounds, Rect sceneBounds) {
        this.sceneBounds = sceneBounds;
        invalidate();
    }

    /**
     * The bounds of the shape in the scene, from its tail to its head.
     */
    public Rect getBounds() {
        Point tail = getTailPoint();
        Point head = getHeadPoint();
        float left = Math.min(tail.x, head.x);
        float top = Math.min(tail.y, head.y);
        return new Rect(new Point(left, top), new Size(Math.abs(head.x - tail.x), Math.abs(head.y - tail.y)));
    }

    /**
     * The point the shape is anchored at, e.g. to place it in 3D.
     */
    public final Point getAnchorPoint() {
        return getTailPoint();
    }

    public abstract Point getTailPoint();

    public abstract Point getHeadPoint();

    public abstract String getTypeName();

    //--------------------------------------------------------------------------------------------
    // 3D placement.

    public final Geometry.Point3D getPosition() {
        return position3D;
    }

    public final void setPosition(Geometry.Point3D position) {
        position3D = position;
        invalidate();
    }

    public final void setPosition3D(Geometry.Point3D position) {
        setPosition(position);
    }

    public final void setProjectionMatrix(float[] matrix) {
        projectionMatrix = matrix;
        invalidate();
    }

    public final float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    //--------------------------------------------------------------------------------------------
    // Style.

    public final Integer getColor() {
        return primaryColor;
    }

    public final void setColor(Integer color) {
        setShapePrimaryColor(color);
    }

    public final void setShapePrimaryColor(Integer color) {
        primaryColor = color;
        invalidate();
    }

    public final void setShapeSecondaryColor(Integer color) {
        secondaryColor = color;
        invalidate();
    }

    public Integer getFillColor() {
        return primaryColor != null ? primaryColor : DEFAULT_PRIMARY_COLOR;
    }

    public Integer getStrokeColor() {
        return secondaryColor != null ? secondaryColor : DEFAULT_SECONDARY_COLOR;
    }

    public final float getOutlineWidth() {
        return outlineWidth;
    }

    public Paint getPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    //--------------------------------------------------------------------------------------------
    // Drawing.

    public abstract void draw(Context context, Canvas canvas);

    /**
     * Draws the shape in the given scene bounds.
     */
    public final void draw(Context context, Canvas canvas, Rect bounds) {
        setDrawingBounds(bounds);
        draw(context, canvas);
    }

    public final void setListener(FlatShapeListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    /**
     * The shape changed: its listener draws it again.
     */
    public final void invalidate() {
        FlatShapeListener current = listener == null ? null : listener.get();
        if (current != null) {
            current.onShapeInvalidated(this);
        }
    }
}
