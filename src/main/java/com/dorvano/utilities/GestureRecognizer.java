/*
 * Turns a view's touch stream into delegate callbacks for single tap, double tap, one-finger
 * scroll (start, moves, end) and pinch scale (start, changes, end). Once this recognizer is set as
 * a view's touch listener, onTouch feeds each event to a ScaleGestureDetector and a
 * GestureDetector, whose private listeners call back into the recognizer's flags and notify
 * methods. The scale callbacks receive only the detector, so the event under analysis is stored
 * for the span of onTouch. Both listeners share the scrolling and scaling flags, which are never
 * set together: a scale cannot begin during a scroll, and scroll callbacks are dropped while
 * scaling.
 */
package com.dorvano.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class GestureRecognizer implements View.OnTouchListener {

    //
    // Delegate

    public interface Delegate {

        void onDoubleTapRecognized(GestureRecognizer sender, MotionEvent e);

        void onScaleEndRecognized(GestureRecognizer sender, MotionEvent e);

        /**
         * factor is the ratio of the current finger span to the span at the last handled scale
         * step, so 1.1 means the fingers spread 10% since the previous call; the total scale is
         * the product of successive factors.
         */
        void onScaleRecognized(GestureRecognizer sender, MotionEvent e, float factor);

        void onScaleStartRecognized(GestureRecognizer sender, MotionEvent e);

        void onScrollEndRecognized(GestureRecognizer sender, MotionEvent e);

        /**
         * e1 is the down that started the gesture and e2 the current move; x and y are the
         * distances since the previous call, previous minus current, so a finger moving 5 pixels
         * right gives x = -5.
         */
        void onScrollRecognized(GestureRecognizer sender, MotionEvent e1, MotionEvent e2, float x, float y);

        void onScrollStartRecognized(GestureRecognizer sender, MotionEvent e);

        /**
         * Sent only once the double-tap timeout passes without a second tap, so a tap that becomes
         * half of a double tap never produces it.
         */
        void onSingleTapRecognized(GestureRecognizer sender, MotionEvent e);
    }

    /**
     * Empty implementation of every callback, bound to an owner through BaseObserver, so a
     * subclass overrides only the gestures it handles.
     */
    public static class BaseDelegate<T> extends BaseObserver<T> implements Delegate {
        public BaseDelegate(T owner) {
            super(owner);
        }

        @Override
        public void onDoubleTapRecognized(GestureRecognizer sender, MotionEvent e) { }

        @Override
        public void onScaleEndRecognized(GestureRecognizer sender, MotionEvent e) { }

        @Override
        public void onScaleRecognized(GestureRecognizer sender, MotionEvent e, float factor) { }

        @Override
        public void onScaleStartRecognized(GestureRecognizer sender, MotionEvent e) { }

        @Override
        public void onScrollEndRecognized(GestureRecognizer sender, MotionEvent e) { }

        @Override
        public void onScrollRecognized(GestureRecognizer sender, MotionEvent e1, MotionEvent e2, float x, float y) { }

        @Override
        public void onScrollStartRecognized(GestureRecognizer sender, MotionEvent e) { }

        @Override
        public void onSingleTapRecognized(GestureRecognizer sender, MotionEvent e) { }
    }

    //
    // Properties

    protected MotionEvent getAnalyzedEvent() {
        return _analyzedEvent;
    }

    /**
     * Non-null only during onTouch, so scale callbacks that run inside the scale detector's
     * onTouchEvent can attach the event, while any reached outside onTouch see null and send
     * nothing.
     */
    private MotionEvent _analyzedEvent;

    private void setAnalyzedEvent(MotionEvent value) {
        _analyzedEvent = value;
    }

    protected GestureDetector getDetector() {
        return _gestureDetector;
    }

    protected ScaleGestureDetector getScaleDetector() {
        return _scaleGestureDetector;
    }

    protected boolean isScaling() {
        return _scaling;
    }

    private boolean _scaling;

    private void setScaling(boolean value) {
        _scaling = value;
    }

    protected boolean isScrolling() {
        return _scrolling;
    }

    /**
     * Set by the first onScroll of a gesture and cleared only in onTouch on the up or cancel;
     * while it is set, no scale can begin.
     */
    private boolean _scrolling;

    private void setScrolling(boolean value) {
        _scrolling = value;
    }

    public Delegate getDelegate() {
        return Utilities.unwrapObject(_delegate);
    }

    public void setDelegate(Delegate value) {
        _delegate = Utilities.weakWrapObject(value);
    }

    /**
     * A WeakReference, so the recognizer does not keep its delegate alive; each notify method
     * reads it afresh and does nothing when none is available.
     */
    private WeakReference<Delegate> _delegate;

    public GestureRecognizer(Context context) {
        super();
        GestureListener gestureListener = new GestureListener(this);
        ScaleGestureListener scaleGestureListener = new ScaleGestureListener(this);
        _gestureDetector = new GestureDetector(context, gestureListener);
        _gestureListener = gestureListener;
        _scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
        _scaleGestureListener = scaleGestureListener;
    }

    private final GestureDetector _gestureDetector;
    private final GestureListener _gestureListener;
    private final ScaleGestureDetector _scaleGestureDetector;
    private final ScaleGestureListener _scaleGestureListener;

    protected void notifyDelegateDoubleTapRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onDoubleTapRecognized(this, e);
        }
    }

    protected void notifyDelegateScaleEndRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScaleEndRecognized(this, e);
        }
    }

    protected void notifyDelegateScaleRecognized(MotionEvent e, float factor) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScaleRecognized(this, e, factor);
        }
    }

    protected void notifyDelegateScaleStartRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScaleStartRecognized(this, e);
        }
    }

    protected void notifyDelegateScrollEndRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScrollEndRecognized(this, e);
        }
    }

    protected void notifyDelegateScrollRecognized(MotionEvent e1, MotionEvent e2, float x, float y) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScrollRecognized(this, e1, e2, x, y);
        }
    }

    protected void notifyDelegateScrollStartRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onScrollStartRecognized(this, e);
        }
    }

    protected void notifyDelegateSingleTapRecognized(MotionEvent e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onSingleTapRecognized(this, e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        final int action = e.getAction();
        // The up or cancel that ends a scroll is consumed here, and neither detector sees it.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isScrolling()) {
            // This is the only place a scroll ends, so the next gesture's first onScroll reports a
            // new scroll start.
            setScrolling(false);
            notifyDelegateScrollEndRecognized(e);
            return true;
        }
        boolean result = false;
        // Set before the scale detector runs, because that detector invokes the scale listener
        // synchronously and the listener reads the event from here.
        setAnalyzedEvent(e);
        getScaleDetector().onTouchEvent(e);
        // Pointer down and up events always reach the gesture detector, so its focus follows the
        // pointers. Other events are not fed to it while scaling or with more than one pointer.
        // While scaling the event is still claimed.
        final int actionMasked = e.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            getDetector().onTouchEvent(e);
        }
        // Reads as isScaling() || (one pointer && detector handled it), so the detector is skipped
        // while scaling or with several pointers; the pointer events fed above always carry at
        // least two pointers, so none is fed twice. Example: a first finger down gives scaling
        // false, count 1, and the detector returns true because onDown does, so the down is
        // claimed and the view keeps delivering the gesture.
        if (isScaling() ||
                e.getPointerCount() == 1 &&
                getDetector().onTouchEvent(e)) {
            result = true;
        }
        setAnalyzedEvent(null);
        return result;
    }

    private static class GestureListener extends BaseObserver<GestureRecognizer> implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

        public GestureListener(GestureRecognizer owner) {
            super(owner);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return execute(gestureRecognizer -> {
                gestureRecognizer.notifyDelegateDoubleTapRecognized(e);
                return true;
            }, true);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report the down as handled, which is what lets
            // onTouch claim a single-finger gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) { }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dropped while scaling; otherwise the first call of a gesture raises the scrolling
            // flag and sends scroll start with the down event, and every call then sends the move.
            return execute(gestureRecognizer -> {
                if (gestureRecognizer.isScaling()) {
                    return false;
                }
                if (!gestureRecognizer.isScrolling()) {
                    gestureRecognizer.setScrolling(true);
                    gestureRecognizer.notifyDelegateScrollStartRecognized(e1);
                }
                gestureRecognizer.notifyDelegateScrollRecognized(e1, e2, distanceX, distanceY);
                return true;
            }, false);
        }

        @Override
        public void onShowPress(MotionEvent e) { }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return execute(gestureRecognizer -> {
                gestureRecognizer.notifyDelegateSingleTapRecognized(e);
                return true;
            }, true);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    private static class ScaleGestureListener extends BaseObserver<GestureRecognizer> implements ScaleGestureDetector.OnScaleGestureListener {

        public ScaleGestureListener(GestureRecognizer owner) {
            super(owner);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return execute(gestureRecognizer -> {
                if (!gestureRecognizer.isScaling()) {
                    return false;
                }
                MotionEvent e = gestureRecognizer.getAnalyzedEvent();
                if (e == null) {
                    return false;
                }
                gestureRecognizer.notifyDelegateScaleRecognized(e, detector.getScaleFactor());
                return true;
            }, false);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Refused while scrolling or with no current event; on refusal the scaling flag stays
            // false, so neither scale start nor scale changes reach the delegate.
            return execute(gestureRecognizer -> {
                MotionEvent e = gestureRecognizer.isScrolling() ? null : gestureRecognizer.getAnalyzedEvent();
                if (e == null) {
                    return false;
                }
                gestureRecognizer.setScaling(true);
                gestureRecognizer.notifyDelegateScaleStartRecognized(e);
                return true;
            }, false);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The flag is cleared even without a current event, so scaling cannot stay on; only
            // the end notification needs the event.
            execute(gestureRecognizer -> {
                gestureRecognizer.setScaling(false);
                MotionEvent e = gestureRecognizer.getAnalyzedEvent();
                if (e != null) {
                    gestureRecognizer.notifyDelegateScaleEndRecognized(e);
                }
            });
        }
    }
}
