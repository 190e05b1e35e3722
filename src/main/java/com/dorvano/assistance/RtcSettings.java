package com.dorvano.assistance;

/**
 * The media settings of one call's peer connection: which tracks are sent, the codecs and capture
 * format, the audio processing and the data channel. The defaults send audio and video
 * (1280×720 at 30 fps, VP8 and OPUS) with an ordered data channel.
 */
public final class RtcSettings {
    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    public String audioCodec = "OPUS";
    public Integer audioStartBitrate;
    public String videoCodec = "VP8";
    public boolean videoCodecHwAcceleration;
    public boolean videoFlexfecEnabled;
    public int videoWidth = 1280;
    public int videoHeight = 720;
    public int videoFps = 30;
    public int videoMaxBitrate;
    public boolean noAudioProcessing;
    public boolean aecDump;
    public boolean useOpenSles;
    public boolean disableBuiltInAec;
    public boolean disableBuiltInNs;
    public boolean disableWebRtcAgc;
    public boolean disableEncryption;
    public boolean enableRtcEventLog;
    public boolean tracing;
    public String fieldTrials = "";
    public DataChannelParameters dataChannelParameters = new DataChannelParameters();

    /**
     * How the data channel that carries the assistance commands is set up.
     */
    public static final class DataChannelParameters {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;

        public DataChannelParameters() {
        }

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }
}
