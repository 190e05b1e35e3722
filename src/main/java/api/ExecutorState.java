package api;

/**
 * The network API a core manager talks through (AppLifecycleManager.getExecutorState): the network
 * manager it owns.
 */
public interface ExecutorState {
}
