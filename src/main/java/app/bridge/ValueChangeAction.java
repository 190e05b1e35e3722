package app.bridge;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Posted to the board when a count the sender keeps changes, with the new value and the old one.
 * Kind 2 comes from ShapeManager.updateLayers: the board redraws with the new number of layers.
 */
public final class ValueChangeAction implements Blocks.BlockWithObject {

    // variables
    public final int kind;
    public final Object sender;
    public final int newValue;
    public final int oldValue;


    // constructor
    public ValueChangeAction(Object sender, int newValue, int oldValue, int kind) {

        this.kind = kind;

        this.sender = sender;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    // methods - Block
    @Override
    public final void a_5(Object boardView) {

        // postInvalidate only schedules a redraw, so this may run off the UI thread.
        ((BoardView) boardView).postInvalidate();
    }
}
