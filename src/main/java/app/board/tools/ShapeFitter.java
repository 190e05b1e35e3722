/*
 * Draws an image shape on a BoardView in 3D and hands the resulting trackable on, with kind
 * choosing how. Shape3DCreatorV2 uses kind 0 for looping images and kind 1 for other images. Both
 * branches read the image's bounds and its drawableID, which is passed along as a frame count.
 */
package app.board.tools;

import app.bridge.ActionHandler;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;
import trackables.Trackable;

public final class ShapeFitter implements Blocks.BlockWithObject {
    public final int kind;

    public final Shape3DCreatorV2 creator;
    public final ImageShape shape;

    public ShapeFitter(Shape3DCreatorV2 creator, ImageShape shape, int kind) {
        this.kind = kind;

        this.creator = creator;
        this.shape = shape;
    }

    @Override
    public final void a_5(Object subject) {
        switch (kind) {
            case 0: {
                SceneTarget sceneTarget = (SceneTarget)subject;
                // The circle's point uses the bounds' origin x and the top-left y plus the height.
                // For example, bounds with origin x 40, top-left y 10 and height 30 give the point
                // (40, 40) and a side of 30, which is then scaled to the frame.
                Geometry.Rect rect = shape.getBounds();
                int frameCount = shape.drawableID;
                float rectSide = rect.getSize().getHeight();
                float x = rect.getOrigin().getX();
                float z = rect.getTopLeftVertex().getY() + rectSide;
                Geometry.Point point = new Geometry.Point(x, z);

                BoardView boardView = (BoardView)sceneTarget;

                DrawingToolbarCallbacks toolbarCallbacks = boardView.getDelegate();
                Trackable deferred = null;
                // Without a delegate nothing is drawn, and deferred stays null when it is given to
                // ifLet with ActionHandler kind 5.
                if (toolbarCallbacks != null) {
                    int constant = BoardView.DEFAULT_VALUE;
                    deferred = toolbarCallbacks.addCircleShape(boardView.normalizePoint(point), boardView.scaleToFrame(rectSide), frameCount);
                }
                Utilities.ifLet(deferred, new ActionHandler(creator, shape, frameCount, 5), null);

                break;
            }
            // Non-looping images: the delegate and ActionHandler kind 1, which carries the view,
            // the bounds and the frame count, go to Utilities.j. Its result is cast to a Trackable
            // and given to ifLet with handler m_2.
            default: {
                SceneTarget sceneTarget = (SceneTarget)subject;
                Geometry.Rect rect = shape.getBounds();
                int frameCount = shape.drawableID;

                BoardView boardView = (BoardView)sceneTarget;
                DrawingToolbarCallbacks toolbarCallbacks = boardView.getDelegate();
                ActionHandler actionHandler = new ActionHandler(boardView, rect, frameCount, 1);
                Trackable deferred = (Trackable)Utilities.j(toolbarCallbacks, actionHandler);

                com.google.firebase.messaging.m_2 handler = new com.google.firebase.messaging.m_2(2, creator, shape, sceneTarget);
                Utilities.ifLet(deferred, handler,null);

                break;
            }
        }
    }
}
