/*
 * Draws annotation shapes over a view and keeps each shape in two forms: a relative form in
 * _relativeShapes, which other forms are derived from, and an absolute form computed from it with
 * the current drawing bounds and used for painting. Adding a shape puts one form in each list.
 * When the view size changes the bounds, every absolute shape and both markers are rebuilt from
 * their relative forms. Local and remote markers and a set of temporary absolute shapes are held
 * outside the lists and drawn after them. A live-pointer flag, true while a temporary pointer or
 * any tracked pointer exists, is reported to a weakly held delegate whenever it flips.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppView;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

public class CanvasView extends AppView {

	// INSTANCE MEMBERS

	private List<Shape> _absoluteShapes;

	public List<Shape> getAbsoluteShapes() {
		return _absoluteShapes;
	}

	/**
	 * Only updateLivePointerActiveValue writes this, through setLivePointerActive, so it always
	 * reflects the temporary pointer and the pointer map.
	 */
	private boolean _livePointerActive;

	public boolean isLivePointerActive() {
		return _livePointerActive;
	}
	/**
	 * Notifies the delegate only on a real change. For example, adding a second pointer while one
	 * exists leaves the flag true and sends nothing.
	 */
	private void setLivePointerActive(boolean livePointerActive) {
		if (_livePointerActive == livePointerActive) return;

		_livePointerActive = livePointerActive;

		Delegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLivePointerActiveValueChanged(this, _livePointerActive);
		}
	}

	/**
	 * Keyed by each pointer's unique ID and holding the same shape objects passed to addShape.
	 * Whether it is empty drives the live-pointer flag.
	 */
	private Map<String, LivePointerShape> _livePointerShapes;

	public Map<String, LivePointerShape> getLivePointerShapes() {
		return _livePointerShapes;
	}

	private MarkerShape _localAbsoluteMarker;

	public MarkerShape getLocalAbsoluteMarker() {
		return _localAbsoluteMarker;
	}
	/**
	 * Rejects relative markers and unchanged values, so only an absolute marker or null is stored,
	 * and a redraw is requested only on a change.
	 */
	private void setLocalAbsoluteMarker(MarkerShape localAbsoluteMarker) {
		if ((localAbsoluteMarker != null && localAbsoluteMarker.isRelative()) ||
				Utilities.areObjectsEqual(_localAbsoluteMarker, localAbsoluteMarker)) { return; }

		_localAbsoluteMarker = localAbsoluteMarker;
		invalidate();
	}

	private MarkerShape _localRelativeMarker;

	public MarkerShape getLocalRelativeMarker() {
		return _localRelativeMarker;
	}
	/**
	 * Accepts only a relative marker or null. The absolute copy is derived at once from the
	 * current bounds, and updateAbsoluteShapes derives it again when the bounds change.
	 */
	public void setLocalRelativeMarker(MarkerShape localRelativeMarker) {
		if ((localRelativeMarker != null && localRelativeMarker.isAbsolute()) ||
				Utilities.areObjectsEqual(_localRelativeMarker, localRelativeMarker)) { return; }

		_localRelativeMarker = localRelativeMarker;
		MarkerShape localAbsoluteMarker = _localRelativeMarker == null ? null : _localRelativeMarker.getAbsolute(getDrawingBounds());
		setLocalAbsoluteMarker(localAbsoluteMarker);
	}

	private List<Shape> _relativeShapes;

	public List<Shape> getRelativeShapes() {
		return _relativeShapes;
	}

	private MarkerShape _remoteAbsoluteMarker;

	public MarkerShape getRemoteAbsoluteMarker() {
		return _remoteAbsoluteMarker;
	}
	private void setRemoteAbsoluteMarker(MarkerShape remoteAbsoluteMarker) {
		if ((remoteAbsoluteMarker != null && remoteAbsoluteMarker.isRelative()) ||
				Utilities.areObjectsEqual(_remoteAbsoluteMarker, remoteAbsoluteMarker)) { return; }

		_remoteAbsoluteMarker = remoteAbsoluteMarker;
		invalidate();
	}

	private MarkerShape _remoteRelativeMarker;

	public MarkerShape getRemoteRelativeMarker() {
		return _remoteRelativeMarker;
	}
	/**
	 * Mirrors setLocalRelativeMarker for the remote side; passing null also clears the remote
	 * absolute marker and redraws.
	 */
	public void setRemoteRelativeMarker(MarkerShape remoteRelativeMarker) {
		if ((remoteRelativeMarker != null && remoteRelativeMarker.isAbsolute()) ||
				Utilities.areObjectsEqual(_remoteRelativeMarker, remoteRelativeMarker)) { return; }

		_remoteRelativeMarker = remoteRelativeMarker;
		MarkerShape remoteAbsoluteMarker = _remoteRelativeMarker == null ? null : _remoteRelativeMarker.getAbsolute(getDrawingBounds());
		setRemoteAbsoluteMarker(remoteAbsoluteMarker);
	}

	private LineShape _temporaryAbsoluteLine;

	public LineShape getTemporaryAbsoluteLine() {
		return _temporaryAbsoluteLine;
	}
	/**
	 * Temporary shapes exist only in absolute coordinates and are not rebuilt on a bounds change;
	 * relative values are ignored.
	 */
	public void setTemporaryAbsoluteLine(LineShape temporaryAbsoluteLine) {
		if ((temporaryAbsoluteLine != null && temporaryAbsoluteLine.isRelative()) ||
				Utilities.areObjectsEqual(_temporaryAbsoluteLine, temporaryAbsoluteLine)) { return; }

		_temporaryAbsoluteLine = temporaryAbsoluteLine;
		invalidate();
	}

	private LivePointerShape _temporaryAbsoluteLivePointer;

	public LivePointerShape getTemporaryAbsoluteLivePointer() {
		return _temporaryAbsoluteLivePointer;
	}
	/**
	 * Unlike the other temporary setters, this one also recomputes the live-pointer flag, so
	 * setting or clearing the pointer can notify the delegate.
	 */
	public void setTemporaryAbsoluteLivePointer(LivePointerShape temporaryAbsoluteLivePointer) {
		if ((temporaryAbsoluteLivePointer != null && temporaryAbsoluteLivePointer.isRelative()) ||
				Utilities.areObjectsEqual(_temporaryAbsoluteLivePointer, temporaryAbsoluteLivePointer)) { return; }

		_temporaryAbsoluteLivePointer = temporaryAbsoluteLivePointer;
		updateLivePointerActiveValue();
		invalidate();
	}

	private OvalShape _temporaryAbsoluteOval;

	public OvalShape getTemporaryAbsoluteOval() {
		return _temporaryAbsoluteOval;
	}
	public void setTemporaryAbsoluteOval(OvalShape temporaryAbsoluteOval) {
		if ((temporaryAbsoluteOval != null && temporaryAbsoluteOval.isRelative()) ||
				Utilities.areObjectsEqual(_temporaryAbsoluteOval, temporaryAbsoluteOval)) { return; }

		_temporaryAbsoluteOval = temporaryAbsoluteOval;
		invalidate();
	}

	private RectShape _temporaryAbsoluteRect;

	public RectShape getTemporaryAbsoluteRect() {
		return _temporaryAbsoluteRect;
	}
	public void setTemporaryAbsoluteRect(RectShape temporaryAbsoluteRect) {
		if ((temporaryAbsoluteRect != null && temporaryAbsoluteRect.isRelative()) ||
				Utilities.areObjectsEqual(_temporaryAbsoluteRect, temporaryAbsoluteRect)) { return; }

		_temporaryAbsoluteRect = temporaryAbsoluteRect;
		invalidate();
	}

	private ArrowShape _temporaryAbsoluteArrow;

	public ArrowShape getTemporaryAbsoluteArrow() {
		return _temporaryAbsoluteArrow;
	}
	public void setTemporaryAbsoluteArrow(ArrowShape temporaryAbsoluteArrow) {
		if ((temporaryAbsoluteArrow != null && temporaryAbsoluteArrow.isRelative()) ||
				Utilities.areObjectsEqual(_temporaryAbsoluteArrow, temporaryAbsoluteArrow)) { return; }

		_temporaryAbsoluteArrow = temporaryAbsoluteArrow;
		invalidate();
	}

	/**
	 * Held weakly, so the view does not keep its delegate alive; callers need a strong reference
	 * of their own for notifications to keep arriving.
	 */
	private WeakReference<Delegate> _delegate;

	public Delegate getDelegate() {
		return Utilities.unwrapObject(_delegate);
	}
	public void setDelegate(Delegate delegate) {
		_delegate = Utilities.weakWrapObject(delegate);
	}

	private Geometry.Rect _drawingBounds;

	public Geometry.Rect getDrawingBounds() {
		return _drawingBounds;
	}
	/**
	 * A new bounds value rebuilds every absolute shape and both absolute markers, while an equal
	 * value does nothing.
	 */
	private void setDrawingBounds(Geometry.Rect canvasRect) {
		if (Utilities.areObjectsEqual(_drawingBounds, canvasRect)) return;

		_drawingBounds = canvasRect;
		Logger.logWarning(getLogTag(), "Bounds:" + canvasRect.toString());
		updateAbsoluteShapes();
	}

	/**
	 * Sets the anchor of the first relative shape whose ID matches exactly, then rebuilds all
	 * absolute shapes even when nothing matched. Returns the changed shape or null.
	 */
	public Shape updateShapeForID(String id, Geometry.Point3D anchor) {
		Shape shape = null;
		for (Shape canvasShape : _relativeShapes) {
			if (Objects.equals(canvasShape.getUniqueID(), id)) {
				shape = canvasShape;
				shape.setAnchor3D(anchor);
				break;
			}
		}
		updateAbsoluteShapes();
		return shape;
	}


	// INITIALIZE

	private static void initialize(Context context, CanvasView instance) {
			// The collections must exist before updateDrawingBounds, because a bounds change
			// rebuilds from them. Starting at RECT_ZERO means a view that still has zero bounds
			// triggers no rebuild.
			instance._absoluteShapes = new ArrayList<>();
			instance._drawingBounds = Geometry.RECT_ZERO;
			instance._livePointerShapes = new HashMap<>();
			instance._relativeShapes = new ArrayList<>();
			instance.updateDrawingBounds();
	}

	public CanvasView(Context context) {
		super(context);
		initialize(context, this);
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, this);
	}

	public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, this);
	}

	public CanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context, this);
	}


	// SHAPE MANAGEMENT

	public void addArrow(ArrowShape arrowShape) { addShape(arrowShape); }

	public void addLine(LineShape lineShape) { addShape(lineShape); }

	/**
	 * A pointer with a null ID is ignored. A pointer whose ID is already known replaces the old
	 * entry in the map and in both lists instead of duplicating it.
	 */
	public void addLivePointer(LivePointerShape livePointerShape) {
		String livePointerID = livePointerShape.getUniqueID();
		if (livePointerID == null) return;

		Map<String, LivePointerShape> livePointerShapes = getLivePointerShapes();
		LivePointerShape livePointer = livePointerShapes.get(livePointerID);
		// The active value is refreshed once the new pointer has been added.
		if (livePointer != null) { removeShape(livePointerID, false); }

		livePointerShapes.put(livePointerID, livePointerShape);
		addShape(livePointerShape);
		updateLivePointerActiveValue();
	}

	public void addOval(OvalShape ovalShape) { addShape(ovalShape); }

	public void addPoint(PointShape pointShape) { addShape(pointShape); }

	public void addRect(RectShape rectShape) { addShape(rectShape); }

	/**
	 * Stores the given shape as is in the list that matches its kind and a converted copy in the
	 * other, so both lists grow by one in step. For example, an absolute shape gets its relative
	 * form through getRelative with the current bounds.
	 */
	private void addShape(Shape shape) {
		if (shape.isAbsolute()) {
			getAbsoluteShapes().add(shape);
			getRelativeShapes().add(shape.getRelative(getDrawingBounds()));
		} else {
			getAbsoluteShapes().add(shape.getAbsolute(getDrawingBounds()));
			getRelativeShapes().add(shape);
		}

		invalidate();
	}

	public void addText(TextShape textShape) { addShape(textShape); }

	/**
	 * Clears markers, both lists and the pointer map but leaves the temporary shapes. While a
	 * temporary pointer is still set, the live-pointer flag stays true.
	 */
	public void clearShapes() {
		setLocalRelativeMarker(null);
		setRemoteRelativeMarker(null);
		getRelativeShapes().clear();
		getAbsoluteShapes().clear();
		getLivePointerShapes().clear();
		updateLivePointerActiveValue();
		invalidate();
	}

	/**
	 * Walks from the end, so the most recently added shape wins when IDs repeat. The match ignores
	 * case, and uniqueID must not be null because equalsIgnoreCase is called on it.
	 */
	public Shape getShapeForID(String uniqueID) {
		List<Shape> relativeShapes = getRelativeShapes();
		ListIterator<Shape> iterator = relativeShapes.listIterator(relativeShapes.size());
		while (iterator.hasPrevious()) {
			Shape shape = iterator.previous();
			if (uniqueID.equalsIgnoreCase(shape.getUniqueID())) {
				return shape;
			}
		}
		return null;
	}

	/**
	 * Lets callers redraw after changing the held arrow in place, since passing the same object to
	 * the setter is treated as unchanged and skipped.
	 */
	public void redrawTemporaryArrow() {
		if (getTemporaryAbsoluteArrow() != null) { invalidate(); }
	}

	public void redrawTemporaryLine() {
		if (getTemporaryAbsoluteLine() != null) { invalidate(); }
	}

	public void redrawTemporaryLivePointer() {
		if (getTemporaryAbsoluteLivePointer() != null) { invalidate(); }
	}

	public void redrawTemporaryOval() {
		if (getTemporaryAbsoluteOval() != null) { invalidate(); }
	}

	public void redrawTemporaryRect() {
		if (getTemporaryAbsoluteRect() != null) { invalidate(); }
	}

	public Shape removeShape(String shapeID) { return removeShape(shapeID, true); }
	/**
	 * Checks the local marker, then the remote marker, then the pointer map and both lists. A
	 * marker match returns at once, so a listed shape with that ID stays. Returns the relative
	 * form or the marker itself.
	 */
	private Shape removeShape(String shapeID, boolean shouldUpdateLivePointerActiveValue) {
		Shape removedShape = getLocalRelativeMarker();
		if (removedShape != null && Utilities.areObjectsEqual(removedShape.getUniqueID(), shapeID)) {
			setLocalRelativeMarker(null);
			return removedShape;
		}

		removedShape = getRemoteRelativeMarker();
		if (removedShape != null && Utilities.areObjectsEqual(removedShape.getUniqueID(), shapeID)) {
			setRemoteRelativeMarker(null);
			return removedShape;
		}

		// addLivePointer passes false here. Otherwise, replacing the only tracked pointer would
		// notify false and then true.
		if (getLivePointerShapes().remove(shapeID) != null && shouldUpdateLivePointerActiveValue) {
			updateLivePointerActiveValue();
		}

		removedShape = null;
		List<Shape> shapes = getRelativeShapes();
		// Each loop removes only the first match and breaks right away, so the for-each iterator
		// is not advanced after the list has changed.
		for (Shape shape : shapes) {
			if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
				removedShape = shape;
				shapes.remove(shape);
				break;
			}
		}

		shapes = getAbsoluteShapes();
		for (Shape shape : shapes) {
			if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
				shapes.remove(shape);
				postInvalidate();
				break;
			}
		}

		return removedShape;
	}

	/**
	 * Re-derives one absolute shape from the relative shape found by getShapeForID. If that shape
	 * is gone, the absolute entry is dropped. Otherwise the entry is replaced at its index, or
	 * appended when absent.
	 */
	public void updateAbsoluteShape(String shapeID) {
		List<Shape> absoluteShapes = getAbsoluteShapes();
		int shapeIndex = -1;
		for (Shape shape : absoluteShapes) {
			if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
				shapeIndex = absoluteShapes.indexOf(shape);
				break;
			}
		}

		Shape relativeShape = getShapeForID(shapeID);
		if (relativeShape == null) {
			if (shapeIndex != -1) {
				absoluteShapes.remove(shapeIndex);
				postInvalidate();
			}
		} else {
			Shape absoluteShape = relativeShape.getAbsolute(getDrawingBounds());
			if (shapeIndex == -1) {
				absoluteShapes.add(absoluteShape);
			} else {
				absoluteShapes.set(shapeIndex, absoluteShape);
			}

			postInvalidate();
		}
	}

	/**
	 * Rebuilds the absolute list from the relative list in order, so afterwards the two lists line
	 * up entry for entry. The markers are re-derived through their setters, which redraw only when
	 * the result differs.
	 */
	private void updateAbsoluteShapes() {
		List<Shape> absoluteShapes = getAbsoluteShapes();
		List<Shape> relativeShapes = getRelativeShapes();
		absoluteShapes.clear();
		Geometry.Rect drawingBounds = getDrawingBounds();
		for (Shape relativeShape : relativeShapes) {
			absoluteShapes.add(relativeShape.getAbsolute(drawingBounds));
		}

		MarkerShape relativeMarker = getLocalRelativeMarker();
		MarkerShape absoluteMarker = relativeMarker == null ? null : relativeMarker.getAbsolute(drawingBounds);
		setLocalAbsoluteMarker(absoluteMarker);

		relativeMarker = getRemoteRelativeMarker();
		absoluteMarker = relativeMarker != null ? relativeMarker.getAbsolute(drawingBounds) : null;
		setRemoteAbsoluteMarker(absoluteMarker);

		invalidate();
	}

	/**
	 * Example: no temporary pointer and one tracked pointer gives true. Removing that pointer
	 * gives false and notifies the delegate once.
	 */
	private void updateLivePointerActiveValue() {
		boolean isLivePointerActive = getTemporaryAbsoluteLivePointer() != null || !getLivePointerShapes().isEmpty();
		setLivePointerActive(isLivePointerActive);
	}


	// VIEW OVERRIDES

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Context context = getContext();
		// Every shape draws with the context, so nothing is painted without one.
		if (context == null) { return; }

		// Paint order sets stacking: listed shapes first, then the temporary shapes, then the
		// local and remote markers on top.
		for (Shape shape : getAbsoluteShapes()) {
			shape.drawInCanvas(context, canvas);
		}

		ArrowShape arrowShape = getTemporaryAbsoluteArrow();
		if (arrowShape != null) {
			arrowShape.drawInCanvas(context, canvas);
		}

		LineShape lineShape = getTemporaryAbsoluteLine();
		if (lineShape != null) {
			lineShape.drawInCanvas(context, canvas);
		}

		LivePointerShape livePointerShape = getTemporaryAbsoluteLivePointer();
		if (livePointerShape != null) {
			livePointerShape.drawInCanvas(context, canvas);
		}

		OvalShape ovalShape = getTemporaryAbsoluteOval();
		if (ovalShape != null) {
			ovalShape.drawInCanvas(context, canvas);
		}

		RectShape rectShape = getTemporaryAbsoluteRect();
		if (rectShape != null) {
			rectShape.drawInCanvas(context, canvas);
		}

		MarkerShape markerShape = getLocalAbsoluteMarker();
		if (markerShape != null) {
			markerShape.drawInCanvas(context, canvas);
		}

		markerShape = getRemoteAbsoluteMarker();
		if (markerShape != null) {
			markerShape.drawInCanvas(context, canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change recomputes the bounds, which rebuilds the absolute shapes only when the
		// new rect differs.
		updateDrawingBounds();
	}


	// HELPERS

	private void updateDrawingBounds() {
		// The rect returned here is the one every conversion between relative and absolute forms
		// uses.
		setDrawingBounds(Views.getViewBounds(this));
	}


	// DELEGATE SCHEMA

	public interface Delegate {
		/**
		 * Called only when the live-pointer flag changes, with its new value.
		 */
		void onLivePointerActiveValueChanged(CanvasView canvasView, boolean isLivePointerActive);
	}
}
