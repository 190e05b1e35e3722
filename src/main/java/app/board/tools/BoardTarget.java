package app.board.tools;

/**
 * The board view that shapes are added to and removed from. Declares no methods: the blocks that
 * get one cast it to BoardView.
 */
public interface BoardTarget
{
}
