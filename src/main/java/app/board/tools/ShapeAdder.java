/*
 * Serves two roles for one flat shape. Run as a block, it removes that shape from a BoardView as a
 * remote shape; kind only decides which marker interface the argument is cast through (0
 * ShapeTarget, 1 MarkTarget, others SceneTarget). Used as a Placer, it sets the shape's 3D
 * position and adds the shape to the given Shape3DCreatorV1.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

public final class ShapeAdder implements Blocks.BlockWithObject,
        Placer
{
    public final int kind;

    public final FlatShape shape;

    /**
     * Kind 2, which is how Shape3DCreatorV1.onShape builds its follow-up Placer.
     */
    public ShapeAdder(FlatShape shape)
    {
        this.kind = 2;
        this.shape = shape;
    }

    public ShapeAdder(FocusListener focusListener, FlatShape shape, int kind)
    {
        this.kind = kind;

        this.shape = shape;
    }

    @Override
    public void a_5(Object object)
    {
        switch (kind) {
            case 0: {
                ShapeTarget shapeTarget = (ShapeTarget)object;
                ((BoardView)shapeTarget).removeRemoteShape(shape);
                break;
            }
            case 1: {
                MarkTarget markTarget = (MarkTarget)object;
                ((BoardView)markTarget).removeRemoteShape(shape);
                break;
            }
            default: {
                SceneTarget sceneTarget = (SceneTarget)object;
                ((BoardView)sceneTarget).removeRemoteShape(shape);
                break;
            }
        }
    }

    @Override
    public void place(Shape3DCreatorV1 shape3DCreator, Geometry.Point3D position)
    {
        FlatShape shape = this.shape;
        shape.setPosition3D(position);

        shape3DCreator.addShape(shape);
    }
}
