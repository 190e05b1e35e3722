package bridge;

import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.List;

/**
 * Hands a list of chat channels to the channels screen that observes the chat manager.
 */
public final class ChannelListEvent implements BaseObserver.ExecutionBlock {
    public final int kind;
    public final List channels;

    public ChannelListEvent(int kind, List channels) {
        this.kind = kind;
        this.channels = channels;
    }

    @Override
    public final void a_5(Object observer) {
        ((ExpertChannelsFragment) observer).updateChannels(this.channels);
    }
}
