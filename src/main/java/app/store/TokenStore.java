package app.store;

import java.util.HashMap;
import java.util.Map;

/**
 * The push tokens of this app instance, by scope (the sender they were issued for). Shared by
 * every FirebaseMessaging instance.
 */
public final class TokenStore {
    private final Map<String, String> tokens = new HashMap<>();

    public synchronized String getToken(String scope) {
        return tokens.get(scope);
    }

    public synchronized void saveToken(String scope, String token) {
        tokens.put(scope, token);
    }
}
