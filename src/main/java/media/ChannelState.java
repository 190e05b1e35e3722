package media;

/**
 * A video frame as it stands on its channel.
 */
public interface ChannelState {
}
