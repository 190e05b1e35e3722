package sessions;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEvents {
    public interface Encoder {
        String encode(SessionEvent event);
    }

    /**
     * Writes an event as JSON.
     */
    public static final Encoder SESSION_EVENT_ENCODER = event -> {
        try {
            JSONObject json = new JSONObject();
            json.put("event_type", event.eventType);
            json.put("session_id", event.sessionId);
            json.put("event_timestamp_us", event.timestampUs);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    private SessionEvents() {
    }
}
