package com.dorvano.network.utilities;

/**
 * A connection state change posted by ConnectionManager to its listeners. Modes: 0 connected,
 * 1 connecting, 2 reconnecting, 3 disconnecting, 4 disconnected, 5 connection failed.
 */
public final class ConnectionStateBlock {
    public final ConnectionManager sender;
    public final int mode;

    public ConnectionStateBlock(ConnectionManager sender, int mode) {
        this.sender = sender;
        this.mode = mode;
    }
}
