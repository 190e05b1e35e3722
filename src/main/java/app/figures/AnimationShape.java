package app.figures;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;

/**
 * A flat shape that plays an animation on one layer of the board; the board's layer order decides
 * which animations run.
 */
public abstract class AnimationShape extends FlatShape {
    public int layer;

    public AnimationShape(String name) {
        super(name);
    }
}
