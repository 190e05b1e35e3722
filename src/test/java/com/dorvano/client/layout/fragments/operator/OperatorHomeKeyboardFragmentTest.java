package com.dorvano.client.layout.fragments.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAssistanceActivity;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.activities.OperatorLoginActivity;
import com.dorvano.network.utilities.URIs;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.function.Supplier;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorHomeKeyboardFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The server answers on its own threads: run the main looper until the screen reacts.
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    // From the operator's sign-in screen to the operator screen it opens.
    private static OperatorActivity signedIn() throws InterruptedException {
        OperatorLoginActivity login = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.email_field)).setText("operator@demo.test");
        ((EditText) login.findViewById(R.id.password_field)).setText("operator");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent started = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertNotNull(started);
        return Robolectric.buildActivity(OperatorActivity.class, started).setup().get();
    }

    private static <F extends androidx.fragment.app.Fragment> F shown(OperatorActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).map(type::cast).findFirst().orElse(null));
    }

    // Keys of the keypad and its start button carry no ids: the user finds them by their text.
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
