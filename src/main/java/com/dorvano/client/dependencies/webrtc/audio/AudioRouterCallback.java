package com.dorvano.client.dependencies.webrtc.audio;

/**
 * Told by AudioRouter when the selected or the available audio devices change.
 */
public interface AudioRouterCallback {
}
