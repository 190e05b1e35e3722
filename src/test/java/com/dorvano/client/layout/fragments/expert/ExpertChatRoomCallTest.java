package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.findText;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.signInExpert;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.network.utilities.URIs;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ServerState;

/** The expert takes a customer who asks in a chat room into a call (a room of its own). */
@RunWith(RobolectricTestRunner.class)
public class ExpertChatRoomCallTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    @Test
    public void theCustomerAskingInTheRoomIsTakenIntoACall() throws Exception {
        // The customer on another device: signed in on the customer socket, accepting the expert's call.
        ServerState state = AppServer.get().getState();
        Socket customerSocket = IO.socket(AppServer.start() + "/fecliio");
        customerSocket.on("acdstartsession", args -> customerSocket.emit("ackstartsession", new JSONObject()));
        customerSocket.connect();
        customerSocket.emit("connectuser", new JSONObject().put("username", "customer@demo.test").put("password", "customer"));
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        assertNotNull(waitFor(() -> customer.signedIn ? Boolean.TRUE : null));
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Can you look at it live?", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT);

        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), "Can you look at it live?")));
        ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        View call = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomFragment
                ? activity.fragmentStack.getTopFragment().getView().findViewById(R.id.start_assistance_button) : null);
        assertNotNull(call);
        call.performClick();

        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(ExpertAssistanceActivity.class.getName(), started.getComponent().getClassName());
        customerSocket.close();
    }
}
