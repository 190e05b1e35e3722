/*
 * Board-view task posted by ShapeManager after each add or remove of a shape. Only kind 1, sent
 * when a permanent shape is added, does anything: it hands the shape to onRemoteShapeAdded.
 */
package app.shapes;

import app.drawing.Shape;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;

public final class ShapeUpdate implements Blocks.BlockWithObject {


    // variables
    public final int kind;
    public final ShapeManager shapeManager;
    public final Shape shape;


    // constructor
    public ShapeUpdate(ShapeManager shapeManager, Shape shape, int kind) {

        this.kind = kind;

        this.shapeManager = shapeManager;
        this.shape = shape;
    }

    // methods - Block
    @Override
    public final void a_5(Object boardView) {

        // The argument must be the board view, which is cast on to BoardView.
        final ShapeHost view = (ShapeHost) boardView;

        switch (kind) {

            case 1:

                final BoardView view2 = (BoardView) view;

                view2.onRemoteShapeAdded(shape);
                break;

            default:

                // kinds 0, 2 and 3 leave the board as it is
                break;
        }
    }
}
