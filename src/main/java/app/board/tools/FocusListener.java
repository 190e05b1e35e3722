package app.board.tools;

import android.os.Handler;
import android.os.Looper;

import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.lang.ref.WeakReference;

import app.drawing.Shape;
import app.shapes.ShapeTags;

/**
 * Turns the user's gestures on a board into shapes. The subclasses decide what a tap, a blink, a
 * mark or a finished shape becomes (a flat shape on the board, or a 3D one in the scene); this
 * base makes the shapes in the board's style and hands work to the board on the main thread.
 */
public abstract class FocusListener {
    private final WeakReference<BoardView> viewRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FocusListener(BoardView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public abstract String getLogTag();

    public abstract void onBlink(Geometry.Point point);

    public abstract void onMark(Geometry.Point point);

    public abstract void onTap(Geometry.Point point);

    public abstract void onShape(FlatShape shape);

    public final BoardView getView() {
        return viewRef.get();
    }

    /**
     * Runs the block with the board on the main thread; nothing happens once the board is gone.
     */
    public final void runOnView(Blocks.BlockWithObject block) {
        mainHandler.post(() -> {
            BoardView view = viewRef.get();
            if (view != null) {
                block.a_5(view);
            }
        });
    }

    public final void post(Blocks.BlockWithObject block) {
        runOnView(block);
    }

    /**
     * A new shape takes the board's drawing bounds and colours.
     */
    public FlatShape registerShape(FlatShape shape) {
        BoardView view = viewRef.get();
        if (view != null) {
            shape.setDrawingBounds(view.getDrawingBounds());
            shape.setShapePrimaryColor(view.getShapePrimaryColor());
            shape.setShapeSecondaryColor(view.getShapeSecondaryColor());
        }
        return shape;
    }

    public final FlatShape createBlinkShape(Geometry.Point point) {
        BlinkShape shape = new BlinkShape(ShapeTags.nextTag());
        registerShape(shape);
        shape.setPoint(point, true);
        return shape;
    }

    public final FlatShape createMarkShape(Geometry.Point point) {
        MarkShape shape = new MarkShape(ShapeTags.nextTag());
        registerShape(shape);
        shape.setPoint(point, true);
        return shape;
    }

    /**
     * A shape drawn here goes on the board, which tells its delegate (the call screen sends it on).
     */
    public final void addShape(Shape shape) {
        runOnView(view -> ((BoardView) view).updateRemoteShape(shape));
    }
}
