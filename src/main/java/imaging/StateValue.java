package imaging;

/**
 * One state value of a camera.
 */
public final class StateValue {
    public final Object value;

    public StateValue(Object value) {
        this.value = value;
    }
}
