package com.dorvano.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvano.data.Expert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpertCoreManagerTest {

    @Test
    public void sessionStartsEndsAndFollowsTheConnection() {
        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        List<Boolean> connection = new ArrayList<>();
        SessionObserver observer = new SessionObserver() {
            @Override
            public void onConnectionChanged(AppLifecycleManager sender, boolean networkIssues) {
                connection.add(networkIssues);
            }
        };
        manager.addObserver(observer);
        Expert expert = new Expert("eve@acme.test");
        manager.setExpert(expert);

        manager.startSession(null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isSignedIn());
        assertSame(expert, manager.getExpert());

        // The connection drops and comes back: the screens hear both as the network-issues flag.
        manager.setOnline(false);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.hasNetworkIssues());
        manager.setOnline(true);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.hasNetworkIssues());
        assertEquals(Arrays.asList(true, false), connection);

        manager.resetSession();
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isSignedIn());
        assertNull(manager.getExpert());
        manager.removeObserver(observer);
    }
}
