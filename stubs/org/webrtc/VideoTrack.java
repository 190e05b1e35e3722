/*
 * Stand-in for WebRTC's org.webrtc.VideoTrack (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video track. Frames from its source reach its sinks while it is enabled; a local track sent
 * to a connected peer also hands its frames to that peer's remote track.
 */
public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    /** Remote copies of this track on connected peers, with the connection each one arrives on. */
    final List<LoopbackNetwork.Route> routes = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id, VIDEO_TRACK_KIND);
        this.source = source;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    /** Hands a frame to the sinks and, for a local track, to the peers it is sent to. */
    void deliver(VideoFrame frame) {
        if (!enabled() || state() == State.ENDED) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        for (LoopbackNetwork.Route route : routes) {
            route.send(frame);
        }
    }

    @Override
    public void dispose() {
        if (source != null) {
            source.tracks.remove(this);
        }
        sinks.clear();
        routes.clear();
        super.dispose();
    }
}
