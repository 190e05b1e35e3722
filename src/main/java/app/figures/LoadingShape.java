package app.figures;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;

import app.util.Cancellable;

/**
 * A flat shape whose content is still loading; the loading is cancelled when the shape leaves the
 * board.
 */
public abstract class LoadingShape extends FlatShape {
    public Cancellable loader;

    public LoadingShape(String name) {
        super(name);
    }
}
