/*
 * Runnable whose only work is calling PersistenceManager.flushIfPending.
 */
package com.dorvano.persistence;

public final class PersistenceStarter implements Runnable {
    @Override
    public final void run() {
        PersistenceManager.flushIfPending();
    }
}
