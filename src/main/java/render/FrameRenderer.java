package render;

import media.ChannelState;

/**
 * Renders a channel's frame.
 */
public interface FrameRenderer {
    Object render(ChannelState frame, boolean mirrored);
}
