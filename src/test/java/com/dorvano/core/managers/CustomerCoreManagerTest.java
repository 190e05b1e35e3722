package com.dorvano.core.managers;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Customer;
import com.dorvano.network.utilities.URIs;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CustomerCoreManagerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The launcher signs the customer in and starts its session; signing in as an expert on the
    // same device ends the customer's session first, as ExpertSignInActivity does.
    @Test
    public void customerSessionStartsAtLaunchAndEndsWhenAnExpertSignsIn() throws Exception {
        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        Robolectric.buildActivity(CustomerActivity.class).setup();
        assertNotNull(waitFor(() -> UserStatus.isCustomerConnected() && manager.isSignedIn() ? Boolean.TRUE : null));
        Customer customer = manager.getActiveCustomer();
        assertNotNull(customer);
        ServerState.Account account = AppServer.get().getState().findByToken(customer.webToken);
        assertNotNull(account);
        assertNotNull(waitFor(() -> account.pushToken));

        Intent intent = new Intent().putExtra("operator_username", "expert@demo.test")
                .putExtra("operator_psw", "expert");
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();
        Intent started = waitFor(() -> shadowOf(signIn).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(ExpertActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(manager.isSignedIn());
        assertFalse(UserStatus.isCustomerConnected());
        assertTrue(UserStatus.isExpertConnected());
    }
}
