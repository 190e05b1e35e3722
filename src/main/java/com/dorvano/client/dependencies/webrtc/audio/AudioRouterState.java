package com.dorvano.client.dependencies.webrtc.audio;

/**
 * AudioRouter is RUNNING between start and stop, UNINITIALIZED otherwise.
 */
public enum AudioRouterState {
    UNINITIALIZED,
    RUNNING
}
