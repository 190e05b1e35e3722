package com.dorvano.client.dependencies.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Errors of the microphone during a call end it as peer connection errors.
 */
public final class AudioRecordErrorCallback implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    public final PeerConnectionClient client;

    public AudioRecordErrorCallback(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        client.onPeerConnectionError(errorMessage);
    }
}
