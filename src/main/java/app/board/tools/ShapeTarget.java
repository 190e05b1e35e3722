/*
 * Marker subtype of BoardTarget; ShapeAdder kind 0 and ShapeUpdater cast through it.
 */
package app.board.tools;

public interface ShapeTarget extends BoardTarget
{
}
