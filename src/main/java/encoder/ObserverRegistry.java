package encoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import imaging.StateObserver;

import state.StateHolder;

/**
 * The observers of a state, each with the executor it is told on.
 */
public final class ObserverRegistry {
    public final Map<StateObserver, Executor> observers = new HashMap<>();
    public final StateHolder state = new StateHolder();
}
