/*
 * Writable store type that StorageUpdate receives; PreferenceStoreImpl implements it.
 */
package com.dorvano.persistence;

public interface PreferenceStore extends StorageMarker {
}
