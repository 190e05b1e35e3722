package com.dorvano.client.core;

/**
 * Marker type that ExpertActivity implements as the host that the chat screens navigate through.
 */
public interface ChatNavigationListener {
}
