package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAsCustomerAssistanceActivity;
import com.dorvano.network.utilities.URIs;

import io.socket.client.IO;
import io.socket.client.Socket;


import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // From the operator's sign-in screen to the operator screen it opens.
    static OperatorActivity signedIn() throws InterruptedException {
        OperatorLoginActivity login = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.email_field)).setText("operator@demo.test");
        ((EditText) login.findViewById(R.id.password_field)).setText("operator");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent started = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertNotNull(started);
        return Robolectric.buildActivity(OperatorActivity.class, started).setup().get();
    }

    // The home shows the signed-in operator's own code as the app formats it (three groups of three).
    @Test
    public void theHomeShowsTheOperatorsCodeFormatted() throws Exception {
        String id = AppServer.get().getState().findByUserName("operator@demo.test").id;
        OperatorActivity activity = signedIn();
        android.view.View code = waitFor(() -> ExpertActivityTest.findText(activity.getWindow().getDecorView(),
                id.substring(0, 3) + "-" + id.substring(3, 6) + "-" + id.substring(6)));
        assertNotNull(code);
        org.junit.Assert.assertTrue(code.isShown());
    }

    // An expert on another device calls the signed-in operator as its customer: the operator's app
    // accepts on its own socket and, once the server says the assistance started, opens the
    // operator-as-customer call screen with the expert and the company.
    @Test
    public void expertsCallOpensTheOperatorAsCustomerScreen() throws Exception {
        // The user has let the app use the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        ServerState state = AppServer.get().getState();
        String operatorId = state.findByUserName("operator@demo.test").id;

        Socket expert = IO.socket(AppServer.start() + "/feopeio");
        expert.connect();
        expert.emit("logon", new JSONObject().put("username", "expert@demo.test").put("password", "expert"));
        assertNotNull(waitFor(() -> state.findByUserName("expert@demo.test").signedIn ? Boolean.TRUE : null));
        expert.emit("acdstartsession", new JSONObject().put("username", operatorId));

        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(OperatorAsCustomerAssistanceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("expert@demo.test", started.getStringExtra("com.dorvano.client.operator"));
        assertEquals("DEMO", started.getStringExtra("com.dorvano.client.companyCode"));
        expert.disconnect();
    }
}
