/*
 * Stand-in for WebRTC's org.webrtc.VideoSource (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source fed by a capturer through its CapturerObserver; each frame goes on to the tracks made
 * from this source.
 */
public class VideoSource extends MediaSource {
    final boolean isScreencast;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean capturing;
    private volatile VideoProcessor videoProcessor;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (state() == State.ENDED) {
                return;
            }
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                deliver(frame);
            }
        }
    };

    private void deliver(VideoFrame frame) {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    }

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /** Frames go through the processor, whose output reaches the tracks; null takes it out. */
    public void setVideoProcessor(VideoProcessor processor) {
        VideoProcessor previous = videoProcessor;
        if (previous != null) {
            previous.setSink(null);
            if (capturing) {
                previous.onCapturerStopped();
            }
        }
        videoProcessor = processor;
        if (processor != null) {
            processor.setSink(this::deliver);
            if (capturing) {
                processor.onCapturerStarted(true);
            }
        }
    }

    @Override
    public void dispose() {
        tracks.clear();
        super.dispose();
    }
}
