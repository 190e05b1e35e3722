package com.dorvano.client.layout.activities;

import app.dispatch.Logger2;

/**
 * Runs once the identity read by the customer identity scanner is the default customer, whether
 * it already was or the switch to it has just completed.
 */
public final class CustomerSwitchCompletion implements Runnable {
    @Override
    public void run() {
        Logger2.info("CustomerActivity", "Scanned customer identity selected.");
    }
}
