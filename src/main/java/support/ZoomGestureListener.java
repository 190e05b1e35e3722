package support;

import android.view.MotionEvent;

/**
 * Receives the touches of a board as drawing gestures: a tap (pointer down), each move, the start
 * of a drag (pointer up of the press that began it), every drag step, the drag's end and pinches.
 */
public interface ZoomGestureListener {
    void onPointerDown(MotionEvent event);

    void onPointerMove(MotionEvent event);

    void onPointerUp(MotionEvent event);

    void onScroll(MotionEvent event, float dx, float dy);

    void onShapeEnd(MotionEvent event);

    void onScrollEnd();

    void onPinchScale(float scale);
}
