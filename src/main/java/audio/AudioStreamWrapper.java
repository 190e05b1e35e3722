package audio;

/**
 * Wraps an audio stream for those that set its callback.
 */
public final class AudioStreamWrapper {
    public final AudioRecordStream stream;

    public AudioStreamWrapper(AudioRecordStream stream) {
        this.stream = stream;
    }
}
