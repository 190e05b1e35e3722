/*
 * Callback told a connection event source is ready, given that event.
 */
package app.tasks;

public interface SourceListener {
    public void onSourceReady(ConnectionEvent boxConfig);
}
