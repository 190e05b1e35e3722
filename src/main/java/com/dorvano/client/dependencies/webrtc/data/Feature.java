package com.dorvano.client.dependencies.webrtc.data;

/**
 * The features of an assistance; at most one is active at a time (NONE when none is).
 */
public enum Feature {
    NONE,
    AUGMENTED_REALITY,
    BARCODE_SCANNING,
    FREEZE,
    PHOTO_SHARING,
    SCREEN_SHARING
}
