/*
 * Marker subtype of BoardTarget; 3D drawing blocks cast their argument through it.
 */
package app.board.tools;

public interface SceneTarget extends BoardTarget
{
}
