package support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a board's touches to the shared recognizer and reports them as drawing gestures: a tap is
 * a pointer down, a drag starts with the down event that began it, moves step by step and ends
 * with the lifting finger; pinches report their scale factor.
 */
public class GestureRecognizer extends com.dorvano.utilities.GestureRecognizer {

    private ZoomGestureListener listener;

    /** The base holds its delegate weakly, so this recognizer keeps it. */
    private final Delegate gestures = new Delegate() {
            @Override
            public void onDoubleTapRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) { }

            @Override
            public void onScaleEndRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) { }

            @Override
            public void onScaleRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e, float factor) {
                if (listener != null) {
                    listener.onPinchScale(factor);
                }
            }

            @Override
            public void onScaleStartRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) { }

            @Override
            public void onScrollEndRecognized(com.dorvano.utilities.GestureRecognizer sender, MotionEvent e) {
                if (listener != null) {
                    listener.onShapeEnd(e);
                    listener.onScrollEnd();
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
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            listener.onPointerMove(e);
        }
        return super.onTouch(v, e);
    }
}
