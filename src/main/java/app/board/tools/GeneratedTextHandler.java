package app.board.tools;

import com.jackfelle.jfkit.data.Geometry;

import trackables.Trackable;

/**
 * Takes the text typed for a tap of the 3D creator and draws it on the board as 3D text at the
 * trackable the board generated for that tap. The drawing flag is the creator's state at the tap.
 */
public final class GeneratedTextHandler implements TextHandler {
    public final Shape3DCreatorV2 creator;
    public final boolean drawing;
    public final Geometry.Point point;
    public final String id;
    public final Trackable trackable;

    public GeneratedTextHandler(Shape3DCreatorV2 creator, boolean drawing, Geometry.Point point, String id, Trackable trackable) {
        this.creator = creator;
        this.drawing = drawing;
        this.point = point;
        this.id = id;
        this.trackable = trackable;
    }

    @Override
    public void handle(FocusListener listener, String text) {
        creator.runOnView(new DeferredAction(creator, listener, trackable, text, id, point));
    }
}
