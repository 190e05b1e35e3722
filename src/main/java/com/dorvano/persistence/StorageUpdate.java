/*
 * An update returns true only if it changed the store, which makes applyUpdate schedule a save.
 */
package com.dorvano.persistence;

public interface StorageUpdate {
    boolean applyTo(PreferenceStore storage);
}
