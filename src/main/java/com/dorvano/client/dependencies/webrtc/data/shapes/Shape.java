/*
 * Base for drawable shapes. It holds style (border width and colour, fill colour), an identifier,
 * a conversion type, a lazily built Paint and a weakly held delegate that is asked to redraw. Each
 * shape is absolute or relative for its whole life. getAbsolute and getRelative return a copy in
 * the requested mode: subclasses supply an empty instance through newInstanceOfThisClass and fill
 * in their converted geometry afterwards. All percentage conversions go through getPoint, which
 * getSize and getRect build on.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public abstract class Shape extends AppObject implements Copying {
	/** Constants */
	public static enum ConversionType {
		CONVERSION_TYPE_NONE,
		CONVERSION_TYPE_REQUEST,
		CONVERSION_TYPE_RESPONSE
	}

	/** Inner Classes */
	public static interface Delegate {
		void onRedraw(Shape shape);
	}

	/** Instance Vars */
	private WeakReference<Delegate> _delegate;
	private String _uniqueID;
	private Geometry.Point3D _anchor3D;
	/**
	 * Border width in points, defaulting to 1; draw methods convert it to pixels.
	 */
	private float _borderWidth = 1f;
	private Integer _borderColor;
	private Integer _color;
	private ConversionType _conversionType;
	/**
	 * Built on first getPaint and reused across draws, so each draw method sets every paint
	 * property it relies on before drawing.
	 */
	private Paint _paint;
	/**
	 * Fixed at construction and has no setter; a shape changes mode only by producing a new shape
	 * through getAbsolute or getRelative.
	 */
	private boolean _relative;

	/** Accessors */
	public boolean isAbsolute() {
		return !_relative;
	}

	public Geometry.Point3D getAnchor3D() {
		return _anchor3D;
	}

	public void setAnchor3D(Geometry.Point3D point3D) {
		_anchor3D = point3D;
	}

	public abstract Geometry.Point anchorForShape();

	public Integer getBorderColor() {
		return _borderColor;
	}

	public void setBorderColor(Integer color) {
		_borderColor = color;
	}

	public float getBorderWidth() {
		return _borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		_borderWidth = borderWidth;
	}

	public Integer getColor() {
		return _color;
	}

	public void setColor(Integer color) {
		_color = color;
	}

	public ConversionType getConversionType() {
		return _conversionType;
	}

	public void setConversionType(ConversionType conversionType) {
		_conversionType = conversionType;
	}

	public boolean isRelative() {
		return _relative;
	}

	public String getUniqueID() {
		return _uniqueID;
	}

	public void setUniqueID(String id) {
		_uniqueID = id;
	}

	public Delegate getDelegate() {
		return Utilities.unwrapObject(_delegate);
	}

	public void setDelegate(Delegate delegate) {
		_delegate = Utilities.weakWrapObject(delegate);
	}

	protected Paint getPaint() {
		Paint paint = _paint;
		if (paint == null) {
			paint = preparePaint();
			_paint = paint;
		}
		return paint;
	}

	/** Abstract Methods */
	protected abstract Shape newInstanceOfThisClass(boolean isRelative);

	/** New */
	protected Shape(boolean isRelative) {
		super(false);
		_relative = isRelative;
	}

	public abstract void drawInCanvas(Context context, Canvas canvas);

	/**
	 * drawingBounds is not used here. When a new instance is made, copyProperties runs with the
	 * ignore flag set, so the subclass override must set the converted geometry.
	 */
	public Shape getAbsolute(Geometry.Rect drawingBounds) {
		if (isAbsolute()) {
			return copy();
		} else {
			Shape shape = newInstanceOfThisClass(false);
			copyProperties(this, shape, true);
			return shape;
		}
	}

	public Shape getRelative(Geometry.Rect drawingBounds) {
		if (isRelative()) {
			return copy();
		} else {
			Shape shape = newInstanceOfThisClass(true);
			copyProperties(this, shape, true);
			return shape;
		}
	}

	public void notifyDelegateRedraw() {
		Delegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRedraw(this);
		}
	}

	protected Paint preparePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		return paint;
	}

	/** Convert Points */
	protected Geometry.Size getAbsoluteSize(Geometry.Size relativeSize, Geometry.Rect scaleRect) {
		return getSize(relativeSize, true, scaleRect);
	}

	protected Geometry.Rect getAbsoluteRect(Geometry.Rect relativeRect, Geometry.Rect scaleRect) {
		return getRect(relativeRect, true, scaleRect);
	}

	protected Geometry.Point getAbsolutePoint(Geometry.Point relativePoint, Geometry.Rect scaleRect) {
		return getPoint(relativePoint, true, scaleRect);
	}

	protected Geometry.Size getRelativeSize(Geometry.Size absoluteSize, Geometry.Rect scaleRect) {
		return getSize(absoluteSize, false, scaleRect);
	}

	protected Geometry.Rect getRelativeRect(Geometry.Rect absoluteRect, Geometry.Rect scaleRect) {
		return getRect(absoluteRect, false, scaleRect);
	}

	protected Geometry.Point getRelativePoint(Geometry.Point absolutePoint, Geometry.Rect scaleRect) {
		return getPoint(absolutePoint, false, scaleRect);
	}

	/**
	 * Width and height are converted as a point against a rect at (0,0) with the scale size, so
	 * sizes are scaled but never shifted. For example, a relative size of (50,25) with a scale
	 * rect at (30,40) sized 200x100 gives (100,25), not (130,65).
	 */
	private Geometry.Size getSize(Geometry.Size size, boolean isRelative, Geometry.Rect scaleRect) {
		Geometry.Size scaleSize = scaleRect.getSize();
		float width = size.getWidth();
		float height = size.getHeight();

		Geometry.Point oldPoint = new Geometry.Point(width, height);
		Geometry.Point newPoint = getPoint(oldPoint, isRelative, new Geometry.Rect(new Geometry.Point(0, 0), scaleSize));
		Geometry.Size scaledSize = new Geometry.Size(newPoint.getX(), newPoint.getY());
		return scaledSize;
	}

	private Geometry.Rect getRect(Geometry.Rect rect, boolean isRelative, Geometry.Rect scaleRect) {
		Geometry.Point point = getPoint(rect.getOrigin(), isRelative, scaleRect);
		Geometry.Size size = getSize(rect.getSize(), isRelative, scaleRect);
		Geometry.Rect scaledRect = new Geometry.Rect(point, size);
		return scaledRect;
	}

	/**
	 * isRelative describes the input: true maps percentages to absolute coordinates, false maps
	 * absolute coordinates to percentages. For example, x=150 with scale origin 50 and width 200
	 * gives (100*100)/200 = 50. Float division means a zero-sized scale rect yields infinite or
	 * NaN values rather than an exception.
	 */
	private Geometry.Point getPoint(Geometry.Point point, boolean isRelative, Geometry.Rect scaleRect) {
		Geometry.Point scaleOrigin = scaleRect.getOrigin();
		Geometry.Size scaleSize = scaleRect.getSize();
		float pointX = point.getX();
		float pointY = point.getY();
		float newX, newY;
		if (isRelative) {
			newX = scaleOrigin.getX() + ((pointX / 100f) * scaleSize.getWidth());
			newY = scaleOrigin.getY() + ((pointY / 100f) * scaleSize.getHeight());
		} else {
			newX = ((pointX - scaleOrigin.getX()) * 100f) / scaleSize.getWidth();
			newY = ((pointY - scaleOrigin.getY()) * 100f) / scaleSize.getHeight();
		}
		Geometry.Point scaledPoint = new Geometry.Point(newX, newY);
		return scaledPoint;
	}

	/** Copying */
	@Override
	public Shape copy() {
		// If clone throws CloneNotSupportedException, a new instance in the same mode is built and
		// every property, geometry included, is copied. The delegate and paint are not carried
		// over on that path.
		try {
			return (Shape) clone();
		} catch (CloneNotSupportedException e) {
			Shape newShape = newInstanceOfThisClass(isRelative());
			copyProperties(this, newShape, false);
			return newShape;
		}
	}

	/**
	 * Values are assigned by reference. The ignore flag is not read here; only the subclass
	 * overrides use it, to skip geometry.
	 */
	public void copyProperties(Shape origin, Shape destination, boolean isIgnoreAbsoluteRelativeRelated) {
		destination.setAnchor3D(origin.getAnchor3D());
		destination.setConversionType(origin.getConversionType());
		destination.setBorderColor(origin.getBorderColor());
		destination.setBorderWidth(origin.getBorderWidth());
		destination.setColor(origin.getColor());
		destination.setUniqueID(origin.getUniqueID());
	}
}
