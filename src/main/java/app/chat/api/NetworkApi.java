package app.chat.api;

import api.ExecutorState;

/**
 * The network API the customer core manager talks through: its customer network manager.
 */
public interface NetworkApi extends ExecutorState {
}
