package app.figures;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;

/**
 * A flat shape that plays a sound while it is on the board.
 */
public abstract class SoundShape extends FlatShape {
    public SoundShape(String name) {
        super(name);
    }
}
