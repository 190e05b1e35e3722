package callbacks;

/**
 * Receives the events of an audio input.
 */
public interface AudioCallback {
}
