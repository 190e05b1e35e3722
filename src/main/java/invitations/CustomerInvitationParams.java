package invitations;

import org.json.JSONObject;

/**
 * The parameters of a customer invitation as the server sends them, kept whole.
 */
public final class CustomerInvitationParams {
    public final JSONObject json;

    public CustomerInvitationParams(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.optString(key, null);
    }
}
