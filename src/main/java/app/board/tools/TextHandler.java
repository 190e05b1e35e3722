package app.board.tools;

/**
 * Receives the text together with the FocusListener it belongs to.
 */
public interface TextHandler
{
    // Public Methods - Interface
    public abstract void handle(FocusListener creator, String text);
}
