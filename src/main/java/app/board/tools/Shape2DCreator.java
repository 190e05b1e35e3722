/*
 * Handles board input as flat 2D shapes. Blinks and marks are created and added at once, and
 * incoming shapes are removed from the view as remote copies and then added locally. Taps are
 * forwarded to the view as tagged callbacks. The class also drives one live pointer at a time:
 * beginShape starts it, moveShape repositions it and endShape hands it off, with each step
 * scheduled on the view through runOnView.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.jackfelle.jfkit.data.Geometry;
import app.dispatch.Logger2;
import app.shapes.ShapeTags;
import cameracontrol.TaggedCallback;
import app.drawing.Shape;

import java.util.Locale;

public final class Shape2DCreator
        extends FocusListener
{
    // Constants - Private
    private static final float DRAW_OFFSET_Y = -45.F;

    /**
     * The one live pointer in progress, or null when there is none; beginShape sets it and
     * endShape clears it.
     */
    private LivePointerShape currentShape;

    public Shape2DCreator(BoardView delegate) {
        super(delegate);
    }

    @Override
    public final String getLogTag()
    {
        return "Shape2DCreator";
    }

    @Override
    public final void onBlink(Geometry.Point point)
    {
        addShape(createBlinkShape(point));
    }

    @Override
    public final void onMark(Geometry.Point point)
    {
        addShape(createMarkShape(point));
    }

    @Override
    public final void onTap(Geometry.Point point)
    {
        // The point travels inside a tagged callback with tag 1, which is itself wrapped in one
        // with tag 13.
        runOnView(new TaggedCallback(this, 13, new TaggedCallback(this, 1, point)));
    }

    @Override
    public final void onShape(FlatShape shape)
    {
        // ShapeAdder kind 0 removes the shape from the view as a remote shape; the shape is then
        // recorded through addShape.
        runOnView(new ShapeAdder(this, shape, 0));

        addShape(shape);
    }

    public final void beginShape(Geometry.Point point)
    {
        // An unfinished pointer is ended first, so it still gets its end dispatch before it is
        // replaced.
        if (currentShape != null) {
            endShape();
        }
        Locale locale = Locale.US;
        String tag = ShapeTags.livePointerTag;
        Logger2.log(this, String.format(locale,
                "Began drawing of flat live pointer. [id = \'%s\'; position = \'%s\']", tag, point));
        LivePointerShape shape = new LivePointerShape(tag);
        registerShape(shape);
        float x = point.getX();
        float y = point.getY();
        // The pointer sits DRAW_OFFSET_Y (-45) off the touch in y, so a touch at (100, 200) places
        // it at (100, 155).
        shape.moveTo(new Geometry.Point(x, y + DRAW_OFFSET_Y), true);

        currentShape = shape;

        // ShapeUpdater kind 0 adds the pointer to the view as a local shape.
        runOnView(new ShapeUpdater(this,shape,0));
    }

    public final void endShape()
    {
        Shape shape = currentShape;
        if (shape != null) {
            // Cleared before dispatching, so a second endShape call, or a call with no pointer,
            // does nothing.
            currentShape = null;

            String id = shape.id;
            Locale locale = Locale.US;
            Logger2.log(this, "Ended drawing of flat live pointer. [id = '" + id + "']");

            // DispatchingBlock with tag 19 carries the finished pointer to the view.
            DispatchingBlock dispatchingBlock = new DispatchingBlock(this, shape, 19);
            runOnView(dispatchingBlock);
        }
    }

    public final void moveShape(Geometry.Point point)
    {
        LivePointerShape shape = currentShape;
        // Moves are ignored when no pointer has been begun.
        if (shape != null) {
            float x = point.getX();
            float y = point.getY();
            shape.moveTo(new Geometry.Point(x, y + DRAW_OFFSET_Y), true);

            // Kind 1 notifies the view's delegate of the moved pointer instead of adding it again.
            runOnView(new ShapeUpdater(this,shape,1));
        }
    }
}
