/*
 * Draws a 3D blink or mark at a 2D point on a BoardView when run as a block, and records the
 * result with the creator. Shape3DCreatorV2 builds it with kind 0 for a blink and 1 for a mark
 * when it is not in drawing mode. Each path asks the view's toolbar delegate for a trackable at
 * the normalised point, colours it, logs it, and wraps it in a shape event that is added to the
 * creator.
 */
package app.board.tools;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import app.dispatch.Logger2;
import app.shapes.ShapeTags;
import scene.BlinkShape3D;
import trackables.Trackable;
import scene.MarkerShape3D;
import f7.ShapeEvent;

import java.util.Locale;

public final class Marker3D implements Blocks.BlockWithObject {
    /**
     * 0 draws a blink; every other value falls to the default branch and draws a mark.
     */
    public final int kind;
    public final Shape3DCreatorV2 creator;
    public final Geometry.Point point;

    public Marker3D(Shape3DCreatorV2 creator, Geometry.Point point, int kind) {
        this.kind = kind;

        this.creator = creator;
        this.point = point;
    }

    @Override
    public final void a_5(Object subject) {
        Trackable deferred;
        Geometry.Point point;
        Shape3DCreatorV2 focusListener;
        // Starts null, so a missing delegate leaves nothing drawn, logged or added.
        deferred = null;
        point = this.point;
        focusListener = this.creator;
        switch (kind) {
            case 0: {
                // The subject must be a BoardView that implements SceneTarget, or the casts throw.
                SceneTarget sceneTarget = (SceneTarget)subject;
                BoardView boardView = (BoardView)sceneTarget;
                DrawingToolbarCallbacks drawingToolbarCallbacks = boardView.getDelegate();
                if (drawingToolbarCallbacks != null) {
                    int defaultValue = BoardView.DEFAULT_VALUE;
                    // The blink size 28 and the mark size 18 go through scaleToFrame, just as the
                    // point goes through normalizePoint.
                    deferred = drawingToolbarCallbacks.addPointShape(boardView.normalizePoint(point), boardView.scaleToFrame(28.F));
                }
                if (deferred != null) {
                    // Colour is applied only when the view reports a non-null primary colour.
                    Shape3DCreatorV2.applyColor(deferred, boardView.getShapePrimaryColor());
                    Locale locale = Locale.US;
                    String tag = ShapeTags.blinkTag;
                    Logger2.log(focusListener, String.format(locale, "Drawn 3D blink. [id = \'%s\'; position = \'%s\']", new Object[]{tag, point}));
                    // The blink uses ShapeTags.blinkTag as its id, not a fresh tag from nextTag.
                    ShapeEvent shape = new BlinkShape3D(tag);
                    shape.shape = deferred;
                    focusListener.addShape(shape);
                }
                break;
            }
            // Mark path: the same steps as the blink, but with an oval shape, ShapeTags.markTag
            // and a MarkerShape3D built with 2.
            default: {
                SceneTarget sceneTarget = (SceneTarget)subject;
                BoardView boardView = (BoardView)sceneTarget;
                DrawingToolbarCallbacks drawingToolbarCallbacks = boardView.getDelegate();

                if (drawingToolbarCallbacks != null) {
                    int defaultValue = BoardView.DEFAULT_VALUE;
                    deferred = drawingToolbarCallbacks.addOvalShape(boardView.normalizePoint(point), boardView.scaleToFrame(18.F));
                }
                if (deferred != null) {
                    Shape3DCreatorV2.applyColor(deferred, boardView.getShapePrimaryColor());
                    Locale locale = Locale.US;
                    String tag = ShapeTags.markTag;
                    Logger2.log(focusListener, String.format(locale, "Drawn 3D mark. [id = \'%s\'; position = \'%s\']", new Object[]{tag, point}));
                    ShapeEvent shape = new MarkerShape3D(tag, 2);
                    shape.shape = deferred;
                    focusListener.addShape(shape);
                }
            }
        }
    }
}
