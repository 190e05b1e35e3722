/*
 * Empty marker type; PreferenceStore extends it, and PersistenceManager holds its JSON reader as
 * one.
 */
package com.dorvano.persistence;

public interface StorageMarker {
}
