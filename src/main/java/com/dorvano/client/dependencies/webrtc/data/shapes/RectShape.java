/*
 * Rectangle shape whose rect is held either in absolute points or, when relative, as percentages
 * of a drawing-bounds rect. getAbsolute and getRelative first let Shape build a copy in the target
 * mode with the style properties, then convert and set the rect only when the mode actually
 * changes. drawInCanvas turns the rect from points into pixels and paints a border ring plus an
 * inner colour, in a way that depends on the drawing type.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

public class RectShape extends ClosedShape {
	/** Instance Vars */
	private Geometry.Rect _rect;

	/** Accessors */
	@Override
	public Geometry.Point anchorForShape() {
		Geometry.Rect rect = getRect();
		// The anchor is the rect's centre, in the same units (points or percentages) as the rect.
		return rect.getCenter();
	}

	public Geometry.Rect getRect() {
		return _rect;
	}

	public void setRect(Geometry.Rect rect) {
		_rect = rect;
	}

	/** Static New */
	public static RectShape newAbsolute(Geometry.Rect rect) {
		return new RectShape(false, rect);
	}

	public static RectShape newRelative(Geometry.Rect rect) {
		return new RectShape(true, rect);
	}

	/** Overrides */
	@Override
	protected RectShape newInstanceOfThisClass(boolean isRelative) {
		return new RectShape(isRelative);
	}

	/** New */
	protected RectShape(boolean isRelative) {
		// Starts at RECT_ZERO; newInstanceOfThisClass relies on this, and the caller then sets the
		// real rect.
		this(isRelative, Geometry.RECT_ZERO);
	}

	protected RectShape(boolean isRelative, Geometry.Rect rect) {
		super(isRelative);
		_rect = rect;
	}

	@Override
	public RectShape getAbsolute(Geometry.Rect drawingBounds) {
		// On the relative path, super returns a fresh absolute instance whose rect is still
		// RECT_ZERO, because copyProperties skipped geometry. For example, relative origin (10,20)
		// and size (50,25) in bounds at (0,0) sized 200x100 becomes origin (20,20) and size
		// (100,25).
		RectShape shape = (RectShape) super.getAbsolute(drawingBounds);
		if (isRelative()) {
			shape.setRect(getAbsoluteRect(getRect(), drawingBounds));
		}
		return shape;
	}

	@Override
	public RectShape getRelative(Geometry.Rect drawingBounds) {
		RectShape shape = (RectShape) super.getRelative(drawingBounds);
		if (isAbsolute()) {
			shape.setRect(getRelativeRect(getRect(), drawingBounds));
		}
		return shape;
	}

	@Override
	public void drawInCanvas(Context context, Canvas canvas) {
		Geometry.Rect rect = getRect();
		Geometry.Point point = rect.getOrigin();
		Geometry.Size size = rect.getSize();
		float left = point.getX();
		float top = point.getY();
		float right = left + size.getWidth();
		float bottom = top + size.getHeight();

		// Right and bottom are summed in points before conversion, so all four edges scale the
		// same way.
		left = Utilities.getPixelsFromPoints(context, left);
		top = Utilities.getPixelsFromPoints(context, top);
		right = Utilities.getPixelsFromPoints(context, right);
		bottom = Utilities.getPixelsFromPoints(context, bottom);

		float strokeWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
		int borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
		int color = Utilities.replaceIfNull(getColor(), Color.WHITE);

		Paint paint = getPaint();

		switch (getDrawingType()) {
			// The border is a filled rect grown by strokeWidth on every side, and the inner rect
			// is painted over it, leaving a strokeWidth-wide ring.
			case FILLED: {
				// Draw Border
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(borderColor);
				canvas.drawRect(left - strokeWidth,
						top - strokeWidth,
						right + strokeWidth,
						bottom + strokeWidth,
						paint);

				// Draw Filled
				paint.setColor(color);
				canvas.drawRect(left,
						top,
						right,
						bottom,
						paint);
				break;
			}
			case STROKED: {
				float holeWidth = Utilities.getPixelsFromPoints(context, getStrokeThickness());
				// The stroke is centred on the rect edges, so the outer stroke is widened by
				// strokeWidth on each side. With a 4px hole and a 1px border, a 6px stroke is
				// drawn under a 4px stroke, leaving 1px of border visible on each side.
				float borderWidth = holeWidth + (strokeWidth * 2f);
				paint.setStyle(Paint.Style.STROKE);

				// Draw Border
				paint.setColor(borderColor);
				paint.setStrokeWidth(borderWidth);
				canvas.drawRect(left,
						top,
						right,
						bottom,
						paint);

				// Draw Filled
				paint.setColor(color);
				paint.setStrokeWidth(holeWidth);
				canvas.drawRect(left,
						top,
						right,
						bottom,
						paint);
				break;
			}
		}
	}

	/** Copying */
	@Override
	public void copyProperties(Shape origin, Shape destination, boolean isIgnoreAbsoluteRelativeRelated) {
		super.copyProperties(origin, destination, isIgnoreAbsoluteRelativeRelated);
		if (origin instanceof RectShape && destination instanceof RectShape) {
			RectShape destinationShape = (RectShape) destination;
			RectShape originShape = (RectShape) origin;

			// The rect is copied only for plain copies; during mode conversion the caller sets a
			// converted rect instead. The same Rect object is assigned, not a new one.
			if (!isIgnoreAbsoluteRelativeRelated) {
				destinationShape.setRect(originShape.getRect());
			}
		}
	}
}
