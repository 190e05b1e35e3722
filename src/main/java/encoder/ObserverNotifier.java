package encoder;

import imaging.StateObserver;

import state.StateHolder;

/**
 * Tells an observer the state held now.
 */
public final class ObserverNotifier implements Runnable {
    public final StateObserver observer;
    public final int kind;
    public final StateHolder state;

    public ObserverNotifier(StateObserver observer, int kind, StateHolder state) {
        this.observer = observer;
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void run() {
        observer.onState(state.value);
    }
}
