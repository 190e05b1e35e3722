package recording;

/**
 * An audio recording in progress: who receives its errors and the recorder it feeds.
 */
public final class AudioRecordHolder {
    public final Object consumer;
    public final Object recorder;

    public AudioRecordHolder(Object consumer, Object recorder) {
        this.consumer = consumer;
        this.recorder = recorder;
    }
}
