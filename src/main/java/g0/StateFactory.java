package g0;

/**
 * Makes snapshots of camera state.
 */
public final class StateFactory {
    private StateFactory() {
    }

    /**
     * A copy that later updates of the source leave unchanged.
     */
    public static MutableState copyOf(MutableState source) {
        MutableState copy = MutableState.create();
        synchronized (source) {
            copy.update(source.status, source.state, source.info);
        }
        return copy;
    }
}
