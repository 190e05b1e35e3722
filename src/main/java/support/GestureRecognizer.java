package support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touches to the shared recognizer and reports them to one ZoomGestureListener: the
 * raw downs, moves, ups and cancels; a tap as a pointer down; a drag starting with the down event
 * that began it, moving step by step and ending with the lifting finger; pinches with their scale
 * factor and their end.
 */
public class GestureRecognizer extends com.dorvano.utilities.GestureRecognizer {

    private ZoomGestureListener listener;

    /** The base holds its delegate weakly, so this recognizer keeps it. */
    private final Delegate gestures = new Delegate() {
            @Override
            public void onDoubleTapRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) { }

            @Override
            public void onScaleEndRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) {
                if (listener != null) {
                    listener.onScaleEnd();
                }
            }

            @Override
            public void onScaleRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e, float factor) {
                if (listener != null) {
                    listener.onPinchScale(factor);
                    listener.onScale(factor);
                }
            }

            @Override
            public void onScaleStartRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) { }

            @Override
            public void onScrollEndRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) {
                if (listener != null) {
                    listener.onShapeEnd(e);
                    listener.onScrollEnd();
                    listener.onScrollEnd(e);
                }
            }

            @Override
            public void onScrollRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e1, MotionEvent e2, float x, float y) {
                if (listener != null) {
                    listener.onScroll(e2, x, y);
                }
            }

            @Override
            public void onScrollStartRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) {
                if (listener != null) {
                    listener.onPointerUp(e);
                }
            }

            @Override
            public void onSingleTapRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) {
                if (listener != null) {
                    listener.onPointerDown(e);
                }
            }
        };

    public GestureRecognizer(Context context) {
        super(context);
        setDelegate(gestures);
    }

    public ZoomGestureListener getListener() {
        return listener;
    }

    public void setListener(ZoomGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        ZoomGestureListener listener = this.listener;
        if (listener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onTouchDown(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onPointerMove(e);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onTouchCancel(e);
                    break;
                default:
                    break;
            }
        }
        boolean handled = super.onTouch(v, e);
        if (listener != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onTouchUp(e);
        }
        return handled;
    }
}
