package signal;

import org.json.JSONObject;

/**
 * A signalling message that goes with a list of items.
 */
public final class SignalPayload {
    public final JSONObject json;

    public SignalPayload(JSONObject json) {
        this.json = json;
    }
}
