package audio;

import java.util.concurrent.Executor;

import callbacks.AudioCallback;

/**
 * An audio input: its state (1 configured, 2 started, 3 released) and the callback of its events with the executor it runs on.
 */
public final class AudioInput {
    public int state = 1;
    public Executor callbackExecutor;
    public AudioCallback callback;
}
