package api;

/**
 * The network manager a core manager talks to the server through; callers cast it to the role's
 * network manager (ExpertNetworkManager).
 */
public interface ApiProvider extends ExecutorState {
}
