package com.dorvano.client.dependencies.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Errors of the loudspeaker during a call end it as peer connection errors.
 */
public final class AudioTrackErrorCallback implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    public final PeerConnectionClient client;

    public AudioTrackErrorCallback(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }
}
