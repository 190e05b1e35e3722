package audio;

import android.media.AudioManager;

/**
 * Follows the recording configuration changes of the platform for one audio stream.
 */
public final class RecordingCallback extends AudioManager.AudioRecordingCallback {
    public final AudioRecordStream stream;

    public RecordingCallback(AudioRecordStream stream) {
        this.stream = stream;
    }
}
