package com.dorvano.network.socket;

/**
 * Observer of a socket controller's connection: told when the controller starts or stops
 * connecting and when it becomes connected or disconnected.
 */
public interface ConnectionListener {

    void onConnectionChanged(BaseSocketController controller, boolean connecting);

    void onStateChanged(boolean connected);
}
