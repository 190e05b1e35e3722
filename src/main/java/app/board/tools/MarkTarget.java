/*
 * Marker subtype of BoardTarget; ShapeAdder kind 1 casts its argument through it.
 */
package app.board.tools;

public interface MarkTarget extends BoardTarget
{
}
