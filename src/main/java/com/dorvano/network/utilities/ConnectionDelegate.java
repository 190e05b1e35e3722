package com.dorvano.network.utilities;

/**
 * Listener of ConnectionManager: each one is handed every ConnectionStateBlock it posts.
 */
public interface ConnectionDelegate {
}
