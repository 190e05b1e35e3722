package connection;

import api.ExecutorState;

/**
 * The network API of the customer core manager (CustomerCoreManager.getConnection).
 */
public interface ConnectionInfo extends ExecutorState {
}
