package g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.IntentSender;

import androidx.activity.result.ActivityResult;

import app.bridge.IndexedCallback;
import e.ComponentResultRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The results of a screen's launched requests, as IndexedCallback hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultRegistryTest {

    // An intent-sender launch that fails comes back cancelled: to the callback waiting for it, and
    // to the result kept for a request whose callback is not there.
    @Test
    public void failedLaunchComesBackCancelled() {
        ComponentResultRegistry registry = new ComponentResultRegistry();
        List<Object> results = new ArrayList<>();
        registry.requestCodeToKey.put(1, "pick");
        registry.keyToCallback.put("pick", new CallbackEntry(results::add));
        registry.launchedKeys.add("pick");
        registry.requestCodeToKey.put(2, "share");
        new IndexedCallback(registry, 1, new IntentSender.SendIntentException(), 4).run();
        new IndexedCallback(registry, 2, new IntentSender.SendIntentException(), 4).run();
        assertEquals(Activity.RESULT_CANCELED, ((ActivityResult) results.get(0)).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, ((ActivityResult) registry.pendingResults.get("share")).getResultCode());
    }
}
