package playback;

/**
 * A player whose state and events others follow.
 */
public abstract class PlayerHandle {
    public app.dialog.EventDispatcher eventDispatcher;
}
