package com.dorvano.client.generated.callback;

/**
 * Receives the clicks that ViewClickListener forwards, with the index of the clicked view.
 */
public interface ClickCallback {
    void onClick(android.view.View view, int index);
}
