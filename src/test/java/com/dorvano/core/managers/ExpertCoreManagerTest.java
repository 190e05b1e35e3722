package com.dorvano.core.managers;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.data.Expert;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ExpertCoreManagerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // As ExpertSignInActivity signs the expert in and starts the session: the push token is
    // registered with the server, and so is a new one that Firebase hands to the app later.
    @Test
    public void sessionRegistersThePushTokenWithTheServer() throws Exception {
        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        Expert expert = new Expert("expert@demo.test");
        expert.password = "expert";
        List<Object> results = new CopyOnWriteArrayList<>();
        manager.loginExpert(expert, new Blocks.Completion<>(results::add, results::add));
        Object signedIn = waitFor(() -> results.isEmpty() ? null : results.get(0));
        assertTrue(String.valueOf(signedIn), signedIn instanceof Expert);

        List<Boolean> started = new CopyOnWriteArrayList<>();
        manager.startSession(null, () -> started.add(true));
        assertNotNull(waitFor(() -> started.isEmpty() ? null : started.get(0)));
        ServerState.Account account = AppServer.get().getState().findByUserName("expert@demo.test");
        assertNotNull(waitFor(() -> account.pushToken));

        System.gc(); // the push service holds its observers weakly
        Intent newToken = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN);
        newToken.putExtra(com.google.firebase.messaging.FirebaseMessagingService.EXTRA_TOKEN, "second-token");
        Robolectric.buildService(FirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> "second-token".equals(account.pushToken) ? account : null));
        manager.resetSession();
        ShadowLooper.idleMainLooper();
    }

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
