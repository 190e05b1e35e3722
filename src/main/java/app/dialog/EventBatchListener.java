package app.dialog;

import java.io.IOException;

import p4.Listener;

/**
 * Told when a load of the batch failed.
 */
public interface EventBatchListener {
    void onError(EventBatch batch, Listener loadData, IOException error);
}
