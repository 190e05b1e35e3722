package playback;

/**
 * The format of the media a load brought in.
 */
public final class FormatInfo {
}
