package audio;

import audiocallbacks.AudioSourceCallback;

/**
 * State of an audio source: 1 configured, 2 started, 3 released.
 */
public final class AudioSourceController {
    public int state = 1;
    public AudioSourceCallback lastCallback;
    public final StopFlag stopFlag = new StopFlag();
    public final ReleaseHelper releaseHelper;
    public double timestamp;

    public AudioSourceController(ReleaseHelper releaseHelper) {
        this.releaseHelper = releaseHelper;
    }

    /**
     * Makes the callback the one that gets this source's events; null detaches the last one.
     */
    public void dispatchCallback(AudioSourceCallback callback) {
        lastCallback = callback;
    }

    /**
     * A started source goes back to configured.
     */
    public void stopInternal() {
        if (state == 2) {
            state = 1;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Raised once the source is released, so that reading stops.
     */
    public static final class StopFlag {
        public final java.util.concurrent.atomic.AtomicBoolean released =
                new java.util.concurrent.atomic.AtomicBoolean(false);
    }
}
