package com.dorvano.video.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dorvano.client.dependencies.webrtc.activities.ArTrackingController;
import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.video.InputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AR tracking of a call through ARCore, as on a device without the Wikitude plugin: the input
 * manager swaps in the ARCore backend, which asks for ARCore's install while it is missing. Only
 * ARCoreBackend is instrumented, so its native calls do nothing and the Wikitude plugin is absent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dorvano.video.backend.ARCoreBackend"})
public class ARCoreTrackingTest {
    private CustomerAssistanceActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CustomerAssistanceActivity.class).get();
        InputManager.onActivityCreate(activity);
        InputManager.onActivityStart(activity);
        InputManager.onActivityResume(activity);
    }

    @After
    public void tearDown() {
        InputManager.onActivityPause(activity);
        InputManager.onActivityStop(activity);
    }

    private void startTracking() {
        InputManager.startARTracking(new ArTrackingController(activity, new WeakReference<>(null)));
    }

    @Test
    public void declinedInstallIsNotAskedForAgainOnResume() {
        startTracking();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The user comes back from the install prompt without installing ARCore.
        InputManager.onActivityPause(activity);
        InputManager.onActivityResume(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unsupportedDeviceIsReportedToTheCameraRequest() {
        // No store can install ARCore here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startTracking();

        List<String> results = new ArrayList<>();
        InputManager.setActiveCamera(0, (cameraId, error) -> results.add(cameraId + " " + error));

        assertEquals(Collections.singletonList("-1 This device does not support AR"), results);
    }
}
