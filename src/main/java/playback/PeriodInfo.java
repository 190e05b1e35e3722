package playback;

/**
 * A period of the player's timeline, as the queue tracker knows it.
 */
public final class PeriodInfo {
}
