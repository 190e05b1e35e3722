package com.dorvano.video.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dorvano.client.dependencies.webrtc.activities.ArTrackingController;
import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.video.InputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

/**
 * AR tracking of a call through the Wikitude stand-in: the input manager swaps in the Wikitude
 * backend, its instant tracker starts, and stopping puts the camera backend back. The backend's
 * native plugin is instrumented by Robolectric, so its native calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dorvano.video.backend", "com.wikitude.common.plugins"})
public class WikitudeTrackingTest {
    private CustomerAssistanceActivity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        activity = Robolectric.buildActivity(CustomerAssistanceActivity.class).get();
        InputManager.onActivityCreate(activity);
        InputManager.onActivityStart(activity);
    }

    @After
    public void tearDown() {
        InputManager.onActivityStop(activity);
    }

    @Test
    public void trackingStartsAndStopsThroughWikitude() {
        assertTrue(InputManager.isARTrackingSupported());
        ArTrackingController controller = new ArTrackingController(activity, new WeakReference<>(null));

        InputBackendTracker tracker = InputManager.startARTracking(controller);

        assertNotNull(tracker);
        assertTrue(tracker instanceof WikitudeTracker);
        assertTrue(tracker.isStarted());
        assertNotNull(WikitudeTracker.getInstantTracker((WikitudeTracker) tracker));

        InputManager.stopARTracking(tracker);

        assertFalse(tracker.isStarted());
        assertNull(WikitudeTracker.getInstantTracker((WikitudeTracker) tracker));
    }
}
