/*
 * Removes one image shape from a BoardView as a remote shape when run as a block; both kinds do
 * the same, so kind does not change the result.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;

public final class ShapeRedrawer
        implements Blocks.BlockWithObject

{
    public final int kind;
    public final ImageShape shape;

    /**
     * The creator is not kept; only the shape and the kind are stored.
     */
    public ShapeRedrawer(FocusListener focusListener, ImageShape shape, int kind) {

        this.kind = kind;

        this.shape = shape;
    }

    @Override
    public final void a_5(Object subject) {
        switch (kind) {
            case 0: {
                // The subject must be a BoardView that implements BoardTarget, or the casts throw.
                BoardTarget boardTarget = (BoardTarget)subject;
                BoardView boardView = (BoardView)boardTarget;

                boardView.removeRemoteShape(shape);

                break;
            }
            default: {
                BoardTarget boardTarget = (BoardTarget)subject;
                BoardView boardView = (BoardView)boardTarget;
                boardView.removeRemoteShape(shape);
                break;
            }
        }
    }
}
