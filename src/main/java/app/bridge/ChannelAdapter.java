package app.bridge;

/**
 * Adapter of a session channel; its source holds the dispatcher that hears of acquired sessions.
 */
public final class ChannelAdapter {
    public final Source source;

    public ChannelAdapter(Source source) {
        this.source = source;
    }

    /**
     * Where the channel's events go.
     */
    public static final class Source {
        public Object dispatcher;
    }
}
