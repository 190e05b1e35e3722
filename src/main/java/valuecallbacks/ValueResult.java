package valuecallbacks;

/**
 * A value handed from a provider to its listener.
 */
public final class ValueResult {
    private final Object value;

    public ValueResult(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
