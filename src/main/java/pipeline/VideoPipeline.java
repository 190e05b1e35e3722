package pipeline;

import media.ChannelState;

/**
 * Frames on their way from the current channel to a sink: the last rendered frame is kept until
 * flushed.
 */
public class VideoPipeline {
    public Object renderedFrame;
    private ChannelState currentChannel;

    public ChannelState getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(ChannelState channel) {
        this.currentChannel = channel;
    }

    public void flush() {
        renderedFrame = null;
    }
}
