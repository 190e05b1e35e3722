package com.dorvano.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvano.data.IceServer;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.old.OldQueuedCustomer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketReceivedDataConverterTest {

    @Test
    public void queueListSkipsBusyCustomersAndKeepsNamesThroughOldForm() throws Exception {
        JSONArray array = new JSONArray()
            .put(new JSONObject().put("username", "u1").put("firstname", "Ann").put("lastname", "Lee").put("pausedby", "op"))
            .put(new JSONObject().put("username", "u2").put("busy", "expert"));

        QueuedCustomer[] customers = SocketReceivedDataConverter.parseQueuedCustomers(array);

        assertEquals(1, customers.length);
        OldQueuedCustomer old = OldQueuedCustomer.newOldQueuedCustomerFromQueuedCustomer(customers[0]);
        assertEquals("u1", old.getUserName());
        assertEquals("Ann", old.getFirstName());
        assertEquals("Lee", old.getLastName());
        assertEquals("op", old.getPausedByOperator());
        assertNull(old.getPausedSinceDate());
        assertEquals(customers[0], OldQueuedCustomer.newQueuedCustomerFromOldQueuedCustomer(old));
    }

    @Test
    public void relayServerKeepsItsUsernameAndCredential() throws Exception {
        JSONObject config = new JSONObject().put("iceServers", new JSONArray()
            .put(new JSONObject().put("url", "turn:relay.example:3478").put("username", "carla").put("credential", "s3cret")));

        ArrayList<IceServer> servers = ErrorParser.parseIceServers(config);

        assertEquals(1, servers.size());
        assertEquals("carla", servers.get(0).getUsername());
        assertEquals("s3cret", servers.get(0).getCredential());
    }
}
