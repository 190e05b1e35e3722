package com.dorvano.client.layout.fragments.operator;

import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.shown;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.signedIn;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.waitFor;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAssistanceActivity;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.network.utilities.URIs;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorHomeKeyboardFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static OperatorActivity typeCode(String code) throws InterruptedException {
        OperatorActivity activity = signedIn();
        OperatorHomeFragment home = shown(activity, OperatorHomeFragment.class);
        assertNotNull(home);
        home.getBinding().newAssistanceImageview.performClick();
        OperatorHomeKeyboardFragment keypad = shown(activity, OperatorHomeKeyboardFragment.class);
        assertNotNull(keypad);
        for (char digit : code.toCharArray()) {
            withText(keypad.getView(), String.valueOf(digit)).performClick();
        }
        withText(keypad.getView(), "Start").performClick();
        return activity;
    }

    @Test
    public void wrongCodeShowsTheError() throws Exception {
        OperatorActivity activity = typeCode("999999999");
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_acd_start_session_failure_reason_no_user), message.getText().toString());
    }

    // The customer on another device: signed in on the customer socket, accepting the operator's call.
    private static String customerAcceptingCalls() throws Exception {
        Socket customer = IO.socket(AppServer.start() + "/fecliio");
        customer.on("acdstartsession", args -> customer.emit("ackstartsession", new JSONObject()));
        customer.connect();
        customer.emit("connectuser", new JSONObject().put("username", "customer@demo.test").put("password", "customer"));
        ServerState state = AppServer.get().getState();
        assertNotNull(waitFor(() -> state.findByUserName("customer@demo.test").signedIn ? Boolean.TRUE : null));
        return state.findByUserName("customer@demo.test").id;
    }

    @Test
    public void sessionCodeStartsTheOperatorAssistance() throws Exception {
        String code = customerAcceptingCalls();
        // The user has let the app use the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OperatorActivity activity = typeCode(code);
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(OperatorAssistanceActivity.class.getName(), started.getComponent().getClassName());
    }
}
