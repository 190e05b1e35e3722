package audiocallbacks;

/**
 * Receives the events of the audio source it is set on.
 */
public interface AudioSourceCallback {
}
