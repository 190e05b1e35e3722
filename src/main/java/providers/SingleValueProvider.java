package providers;

import valuecallbacks.ValueListener;

/**
 * Provides one value, once, to its listener.
 */
public final class SingleValueProvider {
    public static final Object UNSET = new Object();
    public Object value = UNSET;
    public ValueListener listener;

    public SingleValueProvider(ValueListener listener) {
        this.listener = listener;
    }
}
