package audio;

import android.media.AudioRecord;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import holders.CallbackHolder;

/**
 * A stream of audio read from the platform recorder: whether it runs or was released, and who hears of it.
 */
public final class AudioRecordStream {
    public final AudioRecord audioRecord;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    public CallbackHolder callback;
    public Executor callbackExecutor;
    public RecordingCallback recordingCallback;

    public AudioRecordStream(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
    }

    public void checkNotReleased() {
        if (released.get()) {
            throw new IllegalStateException("AudioStream has been released.");
        }
    }
}
