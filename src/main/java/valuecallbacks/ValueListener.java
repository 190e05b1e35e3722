package valuecallbacks;

/**
 * Receives the value a provider provides.
 */
public interface ValueListener {
    void onValue(ValueResult result);
}
