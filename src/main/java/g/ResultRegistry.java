package g;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the callbacks of launched requests by key and request code, and the results that arrived
 * while no callback was there.
 */
public abstract class ResultRegistry {
    public final Map<Integer, String> requestCodeToKey = new HashMap<>();
    public final Map<String, CallbackEntry> keyToCallback = new HashMap<>();
    public final Set<String> launchedKeys = new HashSet<>();
    public final Map<String, Object> parsedResults = new HashMap<>();
    public final Map<String, Object> pendingResults = new HashMap<>();

    /**
     * Hands the result (its code and data, as an ActivityResult) to the callback of the request
     * (once per launch), or keeps it pending when there is none. Returns false for a request code
     * without a key.
     */
    public final boolean deliverResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        CallbackEntry entry = keyToCallback.get(key);
        ResultCallback callback = entry != null ? entry.callback : null;
        ActivityResult result = new ActivityResult(resultCode, data);
        if (callback == null) {
            parsedResults.remove(key);
            pendingResults.put(key, result);
        } else if (launchedKeys.remove(key)) {
            callback.onResult(result);
        }
        return true;
    }
}
