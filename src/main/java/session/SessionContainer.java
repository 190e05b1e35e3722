package session;

import app.bridge.Recorder;

/**
 * Holds the recorder of a playback session.
 */
public final class SessionContainer {
    public final Recorder recorder;

    public SessionContainer(Recorder recorder) {
        this.recorder = recorder;
    }
}
