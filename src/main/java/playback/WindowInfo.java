package playback;

/**
 * Details of one window of a timeline, filled in place by Timeline.getWindowInfo.
 */
public final class WindowInfo {
    public long durationUs = -9223372036854775807L;
}
