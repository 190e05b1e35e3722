package com.dorvano.client.core;

/**
 * Where an incoming chat message arrives: which kind of screen is in front.
 */
public enum TransferResult {
    CONTEXT_HOME,
    CONTEXT_CHAT,
    CONTEXT_ASSISTANCE,
    CONTEXT_OTHER,
    NO_CONTEXT
}
