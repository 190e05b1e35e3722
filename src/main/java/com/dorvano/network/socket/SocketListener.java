package com.dorvano.network.socket;

/**
 * Marker interface for socket listeners.
 */
public interface SocketListener { }
