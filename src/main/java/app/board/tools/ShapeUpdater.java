/*
 * Passes a live pointer shape to a BoardView when run as a block. Kind 0 adds it as a local shape,
 * as beginShape needs, and any other kind notifies the view's delegate of it, as moveShape needs.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;

public final class ShapeUpdater implements Blocks.BlockWithObject
{
    /**
     * Shape2DCreator uses 0 when a pointer begins and 1 on each move.
     */
    public final int kind;
    public final Shape2DCreator creator;
    public final LivePointerShape shape;

    public ShapeUpdater(Shape2DCreator creator, LivePointerShape shape, int kind)
    {
        this.kind = kind;

        this.creator = creator;
        this.shape = shape;
    }

    @Override // BlockWithObject
    public final void a_5(Object action)
    {
        switch (kind) {
            case 0: {
                // The subject must be a BoardView that implements ShapeTarget, or the casts throw.
                ShapeTarget sceneTarget = (ShapeTarget)action;
                ((BoardView)sceneTarget).addLocalShape(shape);
                break;
            }
            default: {
                ShapeTarget sceneTarget = (ShapeTarget)action;
                ((BoardView)sceneTarget).notifyDelegateShape(shape);
                break;
            }
        }
    }
}
