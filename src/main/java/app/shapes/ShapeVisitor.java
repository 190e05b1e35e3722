/*
 * Callback for ShapeManager.forEachShape; the flag is true for temporary shapes.
 */
package app.shapes;

import app.drawing.Shape;

public interface ShapeVisitor {

    void visit(Shape shape, boolean minimized);
}
