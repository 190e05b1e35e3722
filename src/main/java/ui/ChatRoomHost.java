package ui;

import com.dorvano.assistance.speech.ActionConsumer;

import results.ResultCallback;

/**
 * A chat room that a container is attached to, with the callback of its loads.
 */
public interface ChatRoomHost {
    void attach(ActionConsumer container);

    void setCallback(ResultCallback callback);
}
