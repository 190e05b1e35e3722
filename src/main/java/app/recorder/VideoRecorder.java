package app.recorder;

import android.net.Uri;

/**
 * The state of a video recording: where it is written, the state it is in (5 and 6 are the
 * encoder and other failures) and the first error that stopped it.
 */
public final class VideoRecorder {
    public Uri outputUri;
    public Throwable errorCause;
    public double frameTime;
    private int state;
    private Runnable statusListener;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatusListener(Runnable statusListener) {
        this.statusListener = statusListener;
    }

    /** Tells the listener the state has changed. */
    public void notifyStatus() {
        if (statusListener != null) {
            statusListener.run();
        }
    }
}
