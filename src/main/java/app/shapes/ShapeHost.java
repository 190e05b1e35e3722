package app.shapes;

/**
 * The view that shows the shapes a ShapeManager holds. Declares no methods: the blocks that get
 * one cast it to BoardView.
 */
public interface ShapeHost {
}
