/*
 * Board-view task that stops and releases a shape's sound player (kind 0) or plays the blink sound
 * using the view's context (any other kind). ShapeTask kinds 1 and 2 post these.
 */
package app.shapes;

import com.jackfelle.jfkit.data.Blocks;

public final class SoundAction implements Blocks.BlockWithObject {

    // variables
    public final int kind;
    public final ShapeManager shapeManager;
    public final String shapeId;


    // constructor
    public SoundAction(ShapeManager shapeManager, String shapeId, int kind) {

        this.kind = kind;

        this.shapeManager = shapeManager;
        this.shapeId = shapeId;
    }

    // methods - Block
    @Override
    public final void a_5(Object boardView) {

        switch (kind) {

            case 0:

                final ShapeHost view1 = (ShapeHost) boardView;

                ShapeManager.stopSound(shapeManager, shapeId);
                break;

            default:

                final ShapeHost view2 = (ShapeHost) boardView;

                // The view supplies the Context that MediaPlayer.create needs.
                ShapeManager.playBlink(shapeManager, shapeId, view2);
        }
    }
}
