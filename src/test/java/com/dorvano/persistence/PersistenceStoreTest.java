package com.dorvano.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bridge.FlagOption;

import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketDataSource;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceStoreTest {

    @Test
    public void signedInCustomerAndExpertSurviveARestartAndSignOutClearsTheCustomer() throws Exception {
        Customer customer = new Customer("K1");
        customer.firstName = "Ann";
        customer.webToken = "w1";
        PersistenceStore.notifyDefaultCustomer(customer);

        Expert expert = new Expert("jdoe");
        expert.webToken = "t1";
        expert.company = new Company("C1");
        // The updates that the expert's sign-in completion applies.
        PersistenceManager.applyUpdate(new SocketDataSource(Expert.toJson(expert), 9));
        PersistenceManager.applyUpdate(new FlagOption(true, 13));
        PersistenceManager.flushIfPending();

        // A restart loads the storage again from the preferences file.
        @SuppressWarnings("unchecked")
        Map<String, Object> reloaded = (Map<String, Object>) new PersistenceDispatcher(0).build();
        assertEquals("K1", reloaded.get("default_customer"));
        assertEquals(Boolean.TRUE, reloaded.get("expert_mode_active"));
        JSONObject customers = new JSONObject((String) reloaded.get("customers"));
        assertEquals(customer, Customer.fromJson(customers.getJSONObject("K1")));
        assertEquals("jdoe", new JSONObject((String) reloaded.get("default_expert")).getString("username"));

        assertEquals(customer, PersistenceStore.getDefaultCustomer());
        Expert stored = PersistenceStore.getDefaultExpert();
        assertEquals("t1", stored.webToken);
        assertEquals("C1", stored.company.code);
        assertTrue(PersistenceStore.isExpertModeActive());

        // Signing the customer out drops the default, and the next save leaves it out of the file.
        PersistenceStore.notifyDefaultCustomer(null);
        PersistenceManager.flushIfPending();
        assertNull(PersistenceStore.getDefaultCustomer());
        assertNull(((Map<?, ?>) new PersistenceDispatcher(0).build()).get("default_customer"));
    }
}
