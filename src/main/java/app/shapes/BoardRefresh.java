/*
 * Board-view task that copies the view's drawing bounds into one flat shape (kind 0) or asks the
 * view to redraw (any other kind). ShapeManager posts kind 0 when a flat shape is added and kind 1
 * whenever one changes.
 */
package app.shapes;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

public final class BoardRefresh implements Blocks.BlockWithObject {

    // variables
    public final int kind;
    public final ShapeManager shapeManager;
    public final FlatShape shape;



    // constructor
    public BoardRefresh(ShapeManager shapeManager, FlatShape shape, int kind) {

        this.kind = kind;

        this.shapeManager = shapeManager;
        this.shape = shape;
    }

    // methods - Block
    @Override
    public final void a_5(Object boardView) {

        // The argument must be the board view: it is cast to ShapeHost and then to BoardView.
        final ShapeHost view = (ShapeHost) boardView;

        switch (kind) {

            case 0:

                final Geometry.Rect bounds = ((BoardView) view).getDrawingBounds();

                this.shape.setDrawingBounds(bounds);
                break;

            default:

                ((BoardView) view).postInvalidate();
        }
    }
}
