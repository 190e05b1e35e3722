package com.dorvano.client.dependencies.webrtc.audio;

/**
 * States of AudioBluetoothMonitor: UNINITIALIZED until it starts monitoring, then whether a
 * headset is connected, then the steps of the SCO audio link to it.
 */
public enum BluetoothState {
    UNINITIALIZED,
    HEADSET_UNAVAILABLE,
    HEADSET_AVAILABLE,
    SCO_DISCONNECTING,
    SCO_CONNECTING,
    SCO_CONNECTED
}
