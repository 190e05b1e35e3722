/*
 * Receives a 3D position and places its shape with the given Shape3DCreatorV1.
 */
package app.board.tools;

import com.jackfelle.jfkit.data.Geometry;

public interface Placer
{
    void place(Shape3DCreatorV1 shape3DCreator, Geometry.Point3D position);
}
