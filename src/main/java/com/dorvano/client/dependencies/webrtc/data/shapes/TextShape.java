/*
 * Text label shape positioned by an anchor point, drawn centred on that anchor inside a padded box
 * with a border and background. The anchor, background and padding setters do nothing for equal
 * values; otherwise they store the value and ask the delegate to redraw. Conversion between
 * absolute and relative follows Shape: super builds the copy, and the override converts the anchor
 * when the mode changes. Empty text draws nothing.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorvano.client.R;
import com.dorvano.client.application.AppResources;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

public class TextShape extends Shape {
	/** Constants */
	private static final Geometry.EdgeInsets DEFAULT_PADDING = new Geometry.EdgeInsets(5f);

	/** Instance Vars */
	private Geometry.Point _anchor;
	private Geometry.EdgeInsets _padding;
	private String _text;
	private Integer _backgroundColor;

	/** Accessors */
	@Override
	public Geometry.Point anchorForShape() {
		return getAnchor();
	}

	public Geometry.Point getAnchor() {
		return _anchor;
	}

	public void setAnchor(Geometry.Point anchor) {
		if (Utilities.areObjectsEqual(_anchor, anchor)) {
			return;
		}
		_anchor = anchor;
		notifyDelegateRedraw();
	}

	public Integer getBackgroundColor() {
		return _backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		if (Utilities.areObjectsEqual(_backgroundColor, backgroundColor)) {
			return;
		}
		_backgroundColor = backgroundColor;
		notifyDelegateRedraw();
	}

	public Geometry.EdgeInsets getPadding() {
		return _padding;
	}

	public void setPadding(Geometry.EdgeInsets padding) {
		if (Utilities.areObjectsEqual(_padding, padding)) {
			return;
		}
		// The null replacement keeps padding non-null, which drawInCanvas depends on. The equality
		// check runs first, so passing null always stores the default and triggers a redraw.
		_padding = Utilities.replaceIfNull(padding, DEFAULT_PADDING);
		notifyDelegateRedraw();
	}

	public String getText() {
		return _text;
	}

	/**
	 * Unlike the other setters, this neither checks equality nor notifies the delegate.
	 */
	protected void setText(String text) {
		_text = text;
	}

	/** Static New */
	public static TextShape newAbsolute(Geometry.Point anchor, String text) {
		return new TextShape(false, anchor, text);
	}

	public static TextShape newRelative(Geometry.Point anchor, String text) {
		return new TextShape(true, anchor, text);
	}

	/** Overrides */
	@Override
	protected TextShape newInstanceOfThisClass(boolean isRelative) {
		return new TextShape(isRelative);
	}

	/** New */
	protected TextShape(boolean isRelative) {
		this(isRelative, Geometry.POINT_ZERO, "");
	}

	protected TextShape(boolean isRelative, Geometry.Point anchor, String text) {
		super(isRelative);
		_anchor = anchor;
		_padding = DEFAULT_PADDING;
		_text = text;
	}

	@Override
	public TextShape getAbsolute(Geometry.Rect drawingBounds) {
		TextShape shape = (TextShape) super.getAbsolute(drawingBounds);
		if (isRelative()) {
			// The target is a fresh instance with no delegate, so the redraw notification from
			// setAnchor reaches no one.
			shape.setAnchor(getAbsolutePoint(getAnchor(), drawingBounds));
		}
		return shape;
	}

	@Override
	public TextShape getRelative(Geometry.Rect drawingBounds) {
		TextShape shape = (TextShape) super.getRelative(drawingBounds);
		if (isAbsolute()) {
			shape.setAnchor(getRelativePoint(getAnchor(), drawingBounds));
		}
		return shape;
	}

	@Override
	public void drawInCanvas(Context context, Canvas canvas) {
		String text = getText();
		if (Strings.isEmptyString(text)) {
			return;
		}
		Geometry.Point anchor = getAnchor();
		float anchorX = anchor.getX();
		float anchorY = anchor.getY();
		anchorX = Utilities.getPixelsFromPoints(context, anchorX);
		anchorY = Utilities.getPixelsFromPoints(context, anchorY);

		Paint paint = getPaint();

		// Prepare Paint for Text
		paint.setTextAlign(Paint.Align.LEFT);
		// If the dimension is not found, the paint keeps whatever text size it already had.
		Float textSize = AppResources.getDimension(context, R.dimen.assistance_drawing_text_size);
		if (textSize != null) {
			paint.setTextSize(textSize);
		}

		// Calculate Text Bounds
		Rect textBounds = new Rect();
		// getTextBounds reports the glyph box relative to the baseline origin, so left can be
		// non-zero and top is negative.
		paint.getTextBounds(text, 0, text.length(), textBounds);

		// Translate Text Bounds
		float textX = anchorX - ((float) (textBounds.width() / 2)) - textBounds.left;
		float textY = anchorY + ((float) (textBounds.height() / 2)) - textBounds.bottom;
		// Moves the bounds into canvas coordinates, rounded to whole pixels.
		textBounds.offset(Math.round(textX), Math.round(textY));

		// Padding
		Geometry.EdgeInsets padding = getPadding();
		// These compound assignments onto int fields truncate the converted float padding to whole
		// pixels.
		textBounds.bottom += Utilities.getPixelsFromPoints(context, padding.getBottom());
		textBounds.left -= Utilities.getPixelsFromPoints(context, padding.getLeft());
		textBounds.right += Utilities.getPixelsFromPoints(context, padding.getRight());
		textBounds.top -= Utilities.getPixelsFromPoints(context, padding.getTop());

		float strokeWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
		int backgroundColor = Utilities.replaceIfNull(getBackgroundColor(), Color.BLACK);
		int borderColor = Utilities.replaceIfNull(getBorderColor(), Color.WHITE);
		int color = Utilities.replaceIfNull(getColor(), Color.WHITE);

		// Border
		paint.setColor(borderColor);
		// The stroke is centred on the box edge, and the fill drawn next covers its inner half,
		// leaving strokeWidth visible outside the box.
		paint.setStrokeWidth(strokeWidth * 2f);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(textBounds, paint);

		// Background
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(textBounds, paint);

		// Text
		paint.setColor(color);
		// The text is drawn last so it sits above the background, at the baseline origin computed
		// earlier.
		canvas.drawText(text, textX, textY, paint);
	}

	/** Copying */
	@Override
	public void copyProperties(Shape origin, Shape destination, boolean isIgnoreAbsoluteRelativeRelated) {
		super.copyProperties(origin, destination, isIgnoreAbsoluteRelativeRelated);
		if (origin instanceof TextShape && destination instanceof TextShape) {
			TextShape destinationShape = (TextShape) destination;
			TextShape originShape = (TextShape) origin;
			destinationShape.setBackgroundColor(originShape.getBackgroundColor());
			destinationShape.setPadding(originShape.getPadding());
			destinationShape.setText(originShape.getText());
			// The anchor is skipped during mode conversion because the caller sets a converted
			// anchor afterwards.
			if (!isIgnoreAbsoluteRelativeRelated) {
				destinationShape.setAnchor(originShape.getAnchor());
			}
		}
	}
}
