package com.dorvano.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvano.data.Expert;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OperatorCoreManagerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The server answers on its own threads: run the main looper, whose clock the managers' retries
    // follow, until the check holds.
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Expert operator(String password) {
        Expert expert = new Expert("operator@demo.test");
        expert.password = password;
        return expert;
    }

    // As OperatorLoginActivity signs in (a wrong password first), then signs out.
    @Test
    public void signInReconnectAndSignOut() throws Exception {
        OperatorCoreManager manager = OperatorCoreManager.getSharedInstance();
        List<Boolean> reconnecting = new CopyOnWriteArrayList<>();
        OperatorCoreManager.Observer observer = new OperatorCoreManager.BaseObserver<Object>(this) {
            @Override
            public void onReconnectingChanged(OperatorCoreManager coreManager, boolean value) {
                reconnecting.add(value);
            }
        };
        manager.addObserver(observer);

        List<Object> refused = new CopyOnWriteArrayList<>();
        manager.signIn(operator("not-the-password"), new Blocks.Completion<>(refused::add, refused::add));
        assertTrue(waitFor(() -> refused.isEmpty() ? null : refused.get(0)) instanceof Throwable);
        assertNull(manager.getOperator());

        List<Object> results = new CopyOnWriteArrayList<>();
        manager.signIn(operator("operator"), new Blocks.Completion<>(results::add, results::add));
        Object signedIn = waitFor(() -> results.isEmpty() ? null : results.get(0));
        assertTrue(String.valueOf(signedIn), signedIn instanceof Expert);
        assertEquals("operator@demo.test", manager.getOperator().userName);
        String firstToken = manager.getOperator().webToken;

        // The server goes away and comes back: the manager reconnects and signs the operator in again.
        AppServer.get().restart();
        assertNotNull(waitFor(() -> reconnecting.size() >= 2 ? Boolean.TRUE : null));
        assertEquals(Arrays.asList(true, false), reconnecting);
        Expert again = waitFor(() -> {
            Expert current = manager.getOperator();
            return current != null && !firstToken.equals(current.webToken) ? current : null;
        });
        assertNotNull(again);
        assertFalse(manager.isUserConnectionLost());

        List<Boolean> signedOut = new CopyOnWriteArrayList<>();
        manager.signOut(false, new Blocks.SimpleCompletion((success, error) -> signedOut.add(success)));
        assertEquals(Boolean.TRUE, waitFor(() -> signedOut.isEmpty() ? null : signedOut.get(0)));
        assertNull(manager.getOperator());
        manager.removeObserver(observer);
    }
}
