/*
 * Stand-in for WebRTC's org.webrtc.PeerConnectionFactory (the Android WebRTC SDK, which no
 * registry serves). Only the members the app calls. Peer connections of one process reach each
 * other through LoopbackNetwork: descriptions and candidates travel through the app's own
 * signalling.
 */
package org.webrtc;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.webrtc.audio.AudioDeviceModule;

/** Makes peer connections, sources and tracks. */
public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(options, audioDeviceModule, videoEncoderFactory, videoDecoderFactory);
        }
    }

    private static Writer traceWriter;

    private final Options options;
    private final AudioDeviceModule audioDeviceModule;
    private final VideoEncoderFactory encoderFactory;
    private final VideoDecoderFactory decoderFactory;
    private ParcelFileDescriptor aecDump;
    private boolean disposed;

    private PeerConnectionFactory(Options options, AudioDeviceModule audioDeviceModule, VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {
        this.options = options;
        this.audioDeviceModule = audioDeviceModule;
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    /** Process-wide set-up: the field trials in force for the connections made afterwards. */
    public static class InitializationOptions {
        final String fieldTrials;

        private InitializationOptions(String fieldTrials) {
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(android.content.Context context) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(fieldTrials);
            }
        }
    }

    private static String fieldTrials;

    public static synchronized void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Starts writing trace events to the file; only this stand-in's own events are traced. */
    public static synchronized boolean startInternalTracingCapture(String tracingFilename) {
        try {
            traceWriter = new FileWriter(new File(tracingFilename));
            traceWriter.write("{\"traceEvents\":[]}\n");
            return true;
        } catch (IOException e) {
            traceWriter = null;
            return false;
        }
    }

    public static synchronized void stopInternalTracingCapture() {
        if (traceWriter != null) {
            try {
                traceWriter.close();
            } catch (IOException ignored) {
                // The trace file is only a diagnostic.
            }
            traceWriter = null;
        }
    }

    public static void shutdownInternalTracer() {
        stopInternalTracingCapture();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        if (disposed || observer == null) {
            return null;
        }
        return new PeerConnection(rtcConfig, observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    /** Takes ownership of the file descriptor; no echo-canceller dump is written into it. */
    public boolean startAecDump(int fileDescriptor, int fileSizeLimitBytes) {
        stopAecDump();
        aecDump = ParcelFileDescriptor.adoptFd(fileDescriptor);
        return true;
    }

    public void stopAecDump() {
        if (aecDump != null) {
            try {
                aecDump.close();
            } catch (IOException ignored) {
                // Nothing was written.
            }
            aecDump = null;
        }
    }

    public void dispose() {
        stopAecDump();
        disposed = true;
    }
}
