package support;

import android.view.MotionEvent;

/**
 * Receives the touches of a view from a GestureRecognizer. A drawing board reads them as drawing
 * gestures: a tap (pointer down), each move, the start of a drag (the pointer up of the press that
 * began it), every drag step, the drag's end and pinches. A zoomable layout reads the raw touches,
 * the drag steps and the pinch scale. Each listener overrides what it uses.
 */
public interface ZoomGestureListener {
    default void onTouchDown(MotionEvent event) { }

    default void onTouchUp(MotionEvent event) { }

    default void onTouchCancel(MotionEvent event) { }

    default void onPointerDown(MotionEvent event) { }

    default void onPointerMove(MotionEvent event) { }

    default void onPointerUp(MotionEvent event) { }

    default void onScroll(MotionEvent event, float dx, float dy) { }

    default void onShapeEnd(MotionEvent event) { }

    default void onScrollEnd() { }

    default void onScrollEnd(MotionEvent event) { }

    default void onPinchScale(float scale) { }

    default void onScale(float scaleFactor) { }

    default void onScaleEnd() { }
}
