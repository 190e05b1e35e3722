package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.dorvano.client.application.AppResources;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Draws a drawable inside bounds given in points. For an AnimationDrawable, an Animator thread
 * only advances the frame index and requests redraws; the frame itself is selected during drawing.
 */
public class ImageShape extends Shape {

	//region: Types
	private static class Animator extends Thread {

		//region: Properties
		private long _animationStartTime;
		private long _animationDuration;
		private AnimationDrawable _drawable;
		private int _frameCount;
		private long[] _frameDurations;
		private int _frameIndex;
		private boolean _loop;
		/**
		 * The owner is held weakly; once the shape is gone, the next invalidation returns false
		 * and the thread ends.
		 */
		private WeakReference<ImageShape> _owner;

		public ImageShape getOwner() { return Utilities.unwrapObject(_owner); }
		public void setOwner(ImageShape owner) { _owner = Utilities.weakWrapObject(owner); }
		//endregion

		//region: Lifecycle
		public Animator(AnimationDrawable drawable) {
			// Extract the frame durations and the animation duration from the animation drawable.
			long animationDuration = 0;
			// Durations are read once at construction. Example: frames of 100, 100 and 200 ms give
			// animationDuration 400; frame 2 starts at +200 and ends at +400.
			int frameCount = drawable.getNumberOfFrames();
			long[] frameDurations = new long[frameCount];
			for (int i = 0; i < frameCount; i++) {
				long frameDuration = drawable.getDuration(i);
				animationDuration += frameDuration;
				frameDurations[i] = frameDuration;
			}

			_animationDuration = animationDuration;
			_drawable = drawable;
			_frameCount = frameCount;
			_frameDurations = frameDurations;
			// A one-shot drawable stops after its last frame instead of wrapping.
			_loop = !drawable.isOneShot();
		}
		//endregion

		//region: Private Methods
		private long getFrameEndTime(int frameIndex) {
			// Each call sums all earlier durations, so the cost grows with the frame index.
			return getFrameStartTime(frameIndex) + _frameDurations[frameIndex];
		}

		private long getFrameStartTime(int frameIndex) {
			long frameStartTime = _animationStartTime;
			for (int i = 0; i < frameIndex; i++) {
				frameStartTime += _frameDurations[i];
			}

			return frameStartTime;
		}

		private void resetFrameCycle() {
			// Resetting the start time on each wrap keeps late wakeups from adding up across
			// cycles.
			_animationStartTime = System.currentTimeMillis();
			_frameIndex = 0;
		}

		private boolean incrementFrameIndex() {
			// Increment the frame index.
			_frameIndex++;
			// Past the last frame, a looping drawable restarts at 0. A one-shot drawable returns
			// false, which ends the thread while the owner keeps the last frame index.
			if (_frameIndex >= _frameCount) {
				if (_loop) {
					resetFrameCycle();
				}
				else {
					return false;
				}
			}

			return true;
		}

		private boolean invalidateFrame() {
			// Invalidate the current bounds of the drawable.
			ImageShape owner = getOwner();
			if (owner == null) {
				return false;
			}

			owner.notifyDelegateRedraw();
			return true;
		}
		//endregion

		//region: Overridden Methods
		@Override
		public void run() {
			// The start time is taken on the animator thread, when run begins.
			resetFrameCycle();

			// Perform the initial frame invalidation.
			if (!updateCurrentFrame()) {
				return;
			}

			// Loop until the thread is interrupted.
			while (!isInterrupted()) {
				// Wait for the next frame start time.
				if (!waitForNextFrameStartTime()) {
					return;
				}

				// Increment the frame index.
				if (!incrementFrameIndex()) {
					return;
				}

				// Update the current frame.
				if (!updateCurrentFrame()) {
					return;
				}
			}

			// Animation was stopped.
		}

		private boolean updateCurrentFrame() {
			ImageShape owner = getOwner();
			if (owner == null) {
				return false;
			}

			// Written through the AtomicInteger because drawInCanvas reads it on another thread.
			owner.getCurrentFrameIndex().set(_frameIndex);
			return invalidateFrame();
		}

		private boolean waitForNextFrameStartTime() {
			// Calculate the wait time to the target frame.
			long waitTime = getFrameEndTime(_frameIndex) - System.currentTimeMillis();
			// A zero or negative wait means the frame is already late, so the thread advances
			// without sleeping.
			if (waitTime > 0) {
				try {
					Thread.sleep(waitTime);
				}
				catch (InterruptedException ignored) {
					// stopAnimation interrupts the thread; interruption during sleep ends it here.
					return false;
				}
			}

			return true;
		}
		//endregion

	}
	//endregion

	//region: Properties
	//region: Property: Bounds
	private Geometry.Rect _bounds;

	public Geometry.Rect getBounds() {
		return _bounds;
	}

	public void setBounds(Geometry.Rect bounds) {
		_bounds = bounds;
	}
	//endregion

	//region: Property: Current Frame Index
	private AtomicInteger _currentFrameIndex;
	protected AtomicInteger getCurrentFrameIndex() { return _currentFrameIndex; }
	protected void setCurrentFrameIndex(AtomicInteger currentFrameIndex) { _currentFrameIndex = currentFrameIndex; }
	//endregion

	//region: Property: Drawable
	private Drawable _drawable;

	public Drawable getDrawable() {
		return _drawable;
	}
	/**
	 * Loaded lazily from the resource ID, where 0 means none. Caching through setDrawable also
	 * attaches the callback and may start the animation.
	 */
	protected Drawable getDrawable(Context context) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			int drawableID = getDrawableID();
			if (drawableID != 0) {
				drawable = AppResources.getDrawable(context, drawableID);
				setDrawable(drawable);
			}
		}

		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		if (_drawable == drawable) {
			return;
		}

		// The old animator is stopped before the swap so it stops driving redraws for the replaced
		// drawable.
		stopAnimation();
		_drawable = drawable;
		if (drawable != null) {
			drawable.setCallback(getDrawableCallback());
		}

		// A new animator starts only if animation is enabled and the new drawable is an
		// AnimationDrawable.
		if (isAnimated()) {
			startAnimation();
		}
	}
	//endregion

	//region: Property: Drawable Callback
	private WeakReference<Drawable.Callback> _drawableCallback;

	public Drawable.Callback getDrawableCallback() {
		return Utilities.unwrapObject(_drawableCallback);
	}

	public void setDrawableCallback(Drawable.Callback drawableCallback) {
		// The callback is held weakly and applied to the current drawable right away.
		_drawableCallback = Utilities.weakWrapObject(drawableCallback);

		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setCallback(drawableCallback);
		}
	}
	//endregion

	//region: Property: Drawable Size (Points)
	public Geometry.Size getDrawableSize(Context context) {
		Drawable drawable = getDrawable(context);
		if (drawable == null) {
			return Geometry.SIZE_ZERO;
		}

		int widthPixels = drawable.getIntrinsicWidth();
		int heightPixels = drawable.getIntrinsicHeight();
		// -1 means the drawable has no intrinsic size; this returns a zero size.
		if (widthPixels == -1 || heightPixels == -1) {
			return Geometry.SIZE_ZERO;
		}

		float widthPoints = Utilities.getPointsFromPixels(context, widthPixels);
		float heightPoints = Utilities.getPointsFromPixels(context, heightPixels);
		return new Geometry.Size(widthPoints, heightPoints);
	}
	//endregion

	//region: Property: Drawable ID
	private int _drawableID;

	public int getDrawableID() {
		return _drawableID;
	}

	private void setDrawableID(int drawableID) {
		if (_drawableID == drawableID) {
			return;
		}

		_drawableID = drawableID;
		// Changing the ID clears the cached drawable, so the next getDrawable(context) loads the
		// new resource.
		setDrawable(null);
	}
	//endregion

	//region: Property: Animated
	private boolean _animated;

	public boolean isAnimated() {
		return _animated;
	}

	public void setAnimated(boolean animated) {
		if (_animated == animated) {
			return;
		}

		_animated = animated;
		// startAnimation does nothing until an AnimationDrawable is set; setDrawable starts it
		// later if the flag is still true.
		if (animated) {
			startAnimation();
		}
		else {
			stopAnimation();
		}
	}
	//endregion

	//region: Property: Animator
	private Animator _animator;

	private Animator getAnimator() {
		return _animator;
	}

	private void setAnimator(Animator animator) {
		_animator = animator;
	}
	//endregion

	//region: Property: Color Filtered
	private boolean _colorFiltered;
	public boolean isColorFiltered() { return _colorFiltered; }
	public void setColorFiltered(boolean value) { _colorFiltered = value; }
	//endregion
	//endregion

	//region: Initializer Methods
	public static ImageShape newAbsolute(Geometry.Rect bounds, int drawableID) {
		return new ImageShape(false, bounds, drawableID);
	}

	public static ImageShape newRelative(Geometry.Rect bounds, int drawableID) {
		return new ImageShape(true, bounds, drawableID);
	}

	public static ImageShape newAbsolute(Geometry.Rect bounds, Drawable drawable) {
		return new ImageShape(false, bounds, drawable);
	}

	public static ImageShape newRelative(Geometry.Rect bounds, Drawable drawable) {
		return new ImageShape(true, bounds, drawable);
	}
	//endregion

	//region: Initializers
	@Override
	protected ImageShape newInstanceOfThisClass(boolean isRelative) {
		return new ImageShape(isRelative);
	}

	protected ImageShape(boolean isRelative) {
		this(isRelative, Geometry.RECT_ZERO, 0);
	}

	protected ImageShape(boolean isRelative, Geometry.Rect bounds, int drawableID) {
		//region: Initialization
		// Initialize Super
		super(isRelative);

		// Initialize Properties
		_bounds = bounds;
		_currentFrameIndex = new AtomicInteger(0);
		_drawableID = drawableID;
		//endregion
	}

	protected ImageShape(boolean isRelative, Geometry.Rect bounds, Drawable drawable) {
		//region: Initialization
		// Initialize Super
		super(isRelative);

		// Initialize Properties
		_bounds = bounds;
		_currentFrameIndex = new AtomicInteger(0);
		// The drawable is assigned directly, bypassing setDrawable, so no callback is attached and
		// no animation starts here.
		_drawable = drawable;
		//endregion
	}
	//endregion

	//region: Coordinate System Conversion Methods
	@Override
	public ImageShape getAbsolute(Geometry.Rect srcBounds) {
		//region: Initialization
		// Initialize Result
		ImageShape result = (ImageShape) super.getAbsolute(srcBounds);

		if (isRelative()) {
			result.setBounds(getAbsoluteRect(getBounds(), srcBounds));
		}
		//endregion

		// Return Result
		return result;
	}
	@Override
	public ImageShape getRelative(Geometry.Rect srcBounds) {
		//region: Initialization
		// Initialize Result
		ImageShape result = (ImageShape) super.getRelative(srcBounds);

		if (isAbsolute()) {
			result.setBounds(getRelativeRect(getBounds(), srcBounds));
		}
		//endregion

		// Return Result
		return result;
	}
	//endregion

	//region: Drawing Methods
	@Override
	public Geometry.Point anchorForShape() {
		// The anchor is the center of the bounds.
		return getBounds().getCenter();
	}

	@Override
	public void drawInCanvas(Context context, Canvas canvas) {
		// Get the bounds (in points).
		Geometry.Rect bounds = getBounds();
		Geometry.Point imageOriginPt = bounds.getOrigin();
		Geometry.Size imageSizePt = bounds.getSize();

		// Convert the bounds from points to pixels.
		float imageXPt = imageOriginPt.getX();
		float imageYPt = imageOriginPt.getY();
		float imageWidthPt = imageSizePt.getWidth();
		float imageHeightPt = imageSizePt.getHeight();
		float imageRightEdgePt = imageXPt + imageWidthPt;
		float imageBottomEdgePt = imageYPt + imageHeightPt;
		// Each edge is converted separately, so the pixel width can differ by one from converting
		// the width itself.
		float imageX = Utilities.getPixelsFromPoints(context, imageXPt);
		float imageY = Utilities.getPixelsFromPoints(context, imageYPt);
		float imageRightEdge = Utilities.getPixelsFromPoints(context, imageRightEdgePt);
		float imageBottomEdge = Utilities.getPixelsFromPoints(context, imageBottomEdgePt);

		// Get the image drawable.
		Drawable drawable = getDrawable(context);
		if (drawable == null) {
			return;
		}

		// Prepare for drawing.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).selectDrawable(getCurrentFrameIndex().get());
		}

		// Determine the color filter.
		Integer colorFilter = null;
		// Unfiltered shapes get the white MULTIPLY filter below, which leaves colors unchanged.
		if (isColorFiltered()) {
			colorFilter = getColor();
		}

		// Draw the image.
		drawable.setBounds(Math.round(imageX), Math.round(imageY), Math.round(imageRightEdge), Math.round(imageBottomEdge));
		drawable.setColorFilter(Utilities.replaceIfNull(colorFilter, Color.WHITE), PorterDuff.Mode.MULTIPLY);
		drawable.draw(canvas);
	}
	//endregion

	//region: Private Methods
	private void startAnimation() {
		// Validate that we need to start an animation.
		Animator animator = getAnimator();
		// At most one animator runs per shape.
		if (animator != null) {
			return;
		}

		// Obtain a reference to the image animation drawable.
		Drawable drawable = getDrawable();
		if (!(drawable instanceof AnimationDrawable)) {
			// An image drawable wasn't found, or it isn't an animation drawable.
			return;
		}

		// Create the animation and animator.
		animator = new Animator((AnimationDrawable) drawable);
		animator.setOwner(this);
		setAnimator(animator);

		// Start the animation.
		animator.start();
	}

	private void stopAnimation() {
		// Get a reference to the current animator.
		Animator animator = getAnimator();
		if (animator == null) {
			// An animation hasn't been started.
			return;
		}

		// Stop the animation timer.
		if (!animator.isInterrupted()) {
			// Interrupting wakes the thread from sleep; it then exits.
			animator.interrupt();
		}

		// Clear the animator
		setAnimator(null);
	}
	//endregion

	//region: Copying
	@Override
	public void copyProperties(Shape source, Shape destination, boolean skipGeometricValues) {
		super.copyProperties(source, destination, skipGeometricValues);
		if (!(source instanceof ImageShape) || !(destination instanceof ImageShape)) {
			return;
		}

		ImageShape destinationShape = (ImageShape) destination;
		ImageShape sourceShape = (ImageShape) source;
		destinationShape.setColorFiltered(sourceShape.isColorFiltered());
		// The ID must be set before the drawable because setDrawableID clears the drawable.
		// Afterwards both shapes reference the same Drawable, whose callback becomes the
		// destination's.
		destinationShape.setDrawableID(sourceShape.getDrawableID());
		destinationShape.setDrawable(sourceShape.getDrawable());
		// Bounds are copied only when geometric values are not skipped.
		if (!skipGeometricValues) { destinationShape.setBounds(sourceShape.getBounds()); }
	}
	//endregion

}
