package app.board.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dorvano.assistance.drawings.shapes.flat.ArrowShape;
import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.assistance.drawings.shapes.flat.OvalShape;
import com.dorvano.assistance.drawings.shapes.flat.RectShape2;
import com.dorvano.assistance.drawings.shapes.flat.RectangleShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.drawing.Shape;
import app.shapes.ShapeTags;

/**
 * Turns the user's gestures on a board into shapes. The subclasses decide what a tap, a blink, a
 * mark or a finished shape becomes (a flat shape on the board, or a 3D one in the scene); this
 * base makes the shapes in the board's style and hands work to the board on the main thread.
 */
public abstract class FocusListener {
    /** Side of a symbol placed by a tap; a drag from its centre makes it larger. */
    private static final float SYMBOL_SIZE = 48.0f;

    private final WeakReference<BoardView> viewRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The shape of the gesture in progress, shown on the board until it is committed. */
    private FlatShape currentShape;
    /** Where the gesture in progress began. */
    private Geometry.Point startPoint;
    private final List<Geometry.Point> pencilPoints = new ArrayList<>();
    /** The symbol picked for the next mark: its asset and its drawable (an image or a digit). */
    private Integer symbolAsset;
    private Drawable symbolDrawable;
    private float symbolSize = SYMBOL_SIZE;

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

    //--------------------------------------------------------------------------------------------
    // Gestures of the board's tools. A shape is built while the finger moves and shown on the
    // board as a temporary copy; on commit it goes to onShape, which the subclasses turn into a
    // flat or a 3D shape.

    public final void blink(Geometry.Point point) {
        onBlink(point);
    }

    public final void textTap(Geometry.Point point) {
        onTap(point);
    }

    public final void startRect(Geometry.Point point) {
        beginBounded(new RectangleShape(ShapeTags.nextTag()), point);
    }

    public final void moveRect(Geometry.Point point) {
        moveBounded(point);
    }

    public final void commitRect(Geometry.Point point) {
        moveBounded(point);
        commitShape();
    }

    public final void startOval(Geometry.Point point) {
        beginBounded(new OvalShape(ShapeTags.nextTag()), point);
    }

    public final void moveOval(Geometry.Point point) {
        moveBounded(point);
    }

    public final void commitOval(Geometry.Point point) {
        moveBounded(point);
        commitShape();
    }

    public final void startArrow(Geometry.Point point, Drawable drawable) {
        resetShape();
        ArrowShape shape = new ArrowShape(ShapeTags.nextTag(), drawable);
        registerShape(shape);
        shape.setStartPoint(point, true);
        shape.setEndPoint(point, true);
        startPoint = point;
        showShape(shape);
    }

    public final void moveArrow(Geometry.Point point) {
        ArrowShape shape = currentShape instanceof ArrowShape ? (ArrowShape) currentShape : null;
        if (shape != null) {
            shape.setEndPoint(point, true);
        }
    }

    public final void commitArrow(Geometry.Point point) {
        moveArrow(point);
        commitShape();
    }

    /** A tap with the pencil leaves a dot. */
    public final void pressPencil(Geometry.Point point) {
        beginPencil(point);
        movePencil(point);
        commitShape();
    }

    public final void beginPencil(Geometry.Point point) {
        resetShape();
        LineShape shape = new LineShape(ShapeTags.nextTag());
        registerShape(shape);
        pencilPoints.clear();
        pencilPoints.add(point);
        shape.setPoints(pencilPoints, true);
        startPoint = point;
        showShape(shape);
    }

    public final void movePencil(Geometry.Point point) {
        LineShape shape = currentShape instanceof LineShape ? (LineShape) currentShape : null;
        if (shape != null) {
            pencilPoints.add(point);
            shape.setPoints(pencilPoints, true);
        }
    }

    public final void commitPencil(Geometry.Point point) {
        movePencil(point);
        commitShape();
    }

    /** Picks a symbol (an image or a digit) and shows it at the point until the mark is committed. */
    public final void addSymbol(Geometry.Point point, Integer assetID, Drawable drawable) {
        symbolAsset = assetID;
        symbolDrawable = drawable;
        startImage(point, assetID, drawable, false);
    }

    public final void moveMark(Geometry.Point point) {
        moveSymbol(point);
    }

    /**
     * Commits the symbol on the board; with none shown, the picked symbol is placed at the point,
     * and without a picked symbol the point becomes a plain mark.
     */
    public final void commitMark(Geometry.Point point) {
        if (currentShape instanceof ImageShape) {
            commitSymbol(point);
        } else if (symbolDrawable != null) {
            startImage(point, symbolAsset, symbolDrawable, false);
            commitSymbol(point);
        } else {
            onMark(point);
        }
    }

    public final void startImage(Geometry.Point point, Integer drawableID, Drawable drawable, boolean looping) {
        resetShape();
        symbolAsset = drawableID;
        ImageShape shape = new ImageShape(ShapeTags.nextTag());
        registerShape(shape);
        shape.setDrawable(drawable);
        shape.looping = looping;
        shape.drawableID = drawableID != null ? drawableID : 0;
        startPoint = point;
        currentShape = shape;
        shape.setInnerBounds(squareAround(point, symbolSize), true);
        runOnView(new ShapeRefresher(this, shape, 0));
    }

    /** A drag from the symbol's centre makes it larger, never smaller than a tapped one. */
    public final void moveSymbol(Geometry.Point point) {
        ImageShape shape = currentShape instanceof ImageShape ? (ImageShape) currentShape : null;
        if (shape != null && startPoint != null) {
            float dx = Math.abs(point.getX() - startPoint.getX());
            float dy = Math.abs(point.getY() - startPoint.getY());
            symbolSize = Math.max(SYMBOL_SIZE, 2.0f * Math.max(dx, dy));
            shape.setInnerBounds(squareAround(startPoint, symbolSize), true);
        }
    }

    public final void commitSymbol(Geometry.Point point) {
        moveSymbol(point);
        commitShape();
        resetSize();
    }

    /** Drops the shape in progress and its temporary copy on the board. */
    public final void resetShape() {
        FlatShape shape = currentShape;
        currentShape = null;
        if (shape != null) {
            runOnView(view -> ((BoardView) view).removeRemoteShape(shape));
        }
    }

    /** The shape in progress takes the board's current colours again. */
    public final void resetColor() {
        FlatShape shape = currentShape;
        BoardView view = viewRef.get();
        if (shape != null && view != null) {
            shape.setShapePrimaryColor(view.getShapePrimaryColor());
            shape.setShapeSecondaryColor(view.getShapeSecondaryColor());
        }
    }

    public final void resetSize() {
        symbolSize = SYMBOL_SIZE;
    }

    public final void resetText() {
        symbolDrawable = null;
    }

    public final void resetPosition() {
        startPoint = null;
        pencilPoints.clear();
    }

    public final void resetSelection() {
        symbolAsset = null;
    }

    private void beginBounded(RectShape2 shape, Geometry.Point point) {
        resetShape();
        registerShape(shape);
        startPoint = point;
        shape.setInnerBounds(new Geometry.Rect(point, new Geometry.Size(0, 0)), true);
        showShape(shape);
    }

    private void moveBounded(Geometry.Point point) {
        RectShape2 shape = currentShape instanceof RectShape2 ? (RectShape2) currentShape : null;
        if (shape != null && startPoint != null) {
            float left = Math.min(startPoint.getX(), point.getX());
            float top = Math.min(startPoint.getY(), point.getY());
            Geometry.Size size = new Geometry.Size(Math.abs(point.getX() - startPoint.getX()), Math.abs(point.getY() - startPoint.getY()));
            shape.setInnerBounds(new Geometry.Rect(new Geometry.Point(left, top), size), true);
        }
    }

    private static Geometry.Rect squareAround(Geometry.Point center, float side) {
        return new Geometry.Rect(new Geometry.Point(center.getX() - side / 2, center.getY() - side / 2), new Geometry.Size(side, side));
    }

    private void showShape(FlatShape shape) {
        currentShape = shape;
        runOnView(view -> ((BoardView) view).insertShape(shape));
    }

    /** Hands the finished shape on; onShape takes its temporary copy off the board. */
    private void commitShape() {
        FlatShape shape = currentShape;
        currentShape = null;
        startPoint = null;
        if (shape != null) {
            onShape(shape);
        }
    }
}
