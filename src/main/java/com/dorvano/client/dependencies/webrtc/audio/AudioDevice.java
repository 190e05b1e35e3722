package com.dorvano.client.dependencies.webrtc.audio;

/**
 * The audio devices a call can be routed to.
 */
public enum AudioDevice {
    SPEAKER_PHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH,
    NONE
}
