/*
 * Exposes a name and a description for an entry.
 */
package com.dorvano.network.socket;

public interface NamedEntry {
    String getName();

    String getDescription();
}
