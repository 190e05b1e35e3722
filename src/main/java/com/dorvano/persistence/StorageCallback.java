/*
 * Pair of callbacks that report whether a storage operation succeeded or failed.
 */
package com.dorvano.persistence;

public interface StorageCallback {
    void onSuccess();

    void onFailure();
}
