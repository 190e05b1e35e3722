package com.dorvano.client.dependencies.webrtc;

import android.os.ParcelFileDescriptor;

import org.webrtc.PeerConnection;

import java.io.File;
import java.io.IOException;

import app.dispatch.Logger2;

/**
 * Writes the WebRTC event log of one peer connection into a file, up to 10 MB.
 */
public final class RtcEventLogWriter {
    private static final int OUTPUT_FILE_MAX_BYTES = 10_000_000;

    private final PeerConnection peerConnection;
    private boolean started;

    public RtcEventLogWriter(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public void start(File outputFile) {
        if (started) {
            return;
        }
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(outputFile,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            started = peerConnection.startRtcEventLog(descriptor.detachFd(), OUTPUT_FILE_MAX_BYTES);
            Logger2.debug("RtcEventLogWriter", started ? "RtcEventLog started." : "Failed to start RtcEventLog.");
        } catch (IOException exception) {
            Logger2.error("RtcEventLogWriter", "Failed to create a new file: " + exception.getMessage());
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        peerConnection.stopRtcEventLog();
        started = false;
        Logger2.debug("RtcEventLogWriter", "RtcEventLog stopped.");
    }
}
