package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

    // A customer on another device enters the company's queue: the operator's home lists them.
    @Test
    public void aQueuedCustomerIsListedOnTheHome() throws Exception {
        OperatorActivity activity = signedIn();
        Socket customer = IO.socket(AppServer.start() + "/fecliio");
        boolean[] signedIn = new boolean[1];
        customer.on("connectuserok", args -> signedIn[0] = true);
        customer.connect();
        customer.emit("connectuser", new JSONObject().put("username", "customer@demo.test").put("password", "customer"));
        assertNotNull(waitFor(() -> signedIn[0] ? true : null));
        customer.emit("acdenterqueue", new JSONObject().put("company_code", "DEMO"));

        View home = activity.findViewById(R.id.fragment_container);
        TextView row = waitFor(() -> {
            home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            home.layout(0, 0, 1080, 1920);
            TextView user = home.findViewById(R.id.user_label);
            return user != null && user.isShown() && user.getText().length() > 0 ? user : null;
        });
        assertNotNull(row);
        assertEquals("Carla Customer", row.getText().toString());
        customer.disconnect();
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

    // The toolbar's drawer button opens the drawer, which lists the operator's actions; its Sign
    // out ends the operator's screen.
    @Test
    public void signOutFromTheDrawerClosesTheScreen() throws Exception {
        OperatorActivity activity = signedIn();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View decor = activity.getWindow().getDecorView();
        // The drawer slides in as the screen is drawn.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        TextView signOut = com.dorvano.client.MainLooperWait.waitForWithClock(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            decor.draw(screen);
            return CustomerActivityTest.findText(decor, activity.getString(R.string.menu_button_operator_logout));
        });
        assertNotNull(signOut);
        View row = signOut;
        while (!(row.getParent() instanceof android.widget.ExpandableListView)) {
            row = (View) row.getParent();
        }
        android.widget.ExpandableListView drawer = (android.widget.ExpandableListView) row.getParent();
        drawer.performItemClick(row, drawer.getPositionForView(row), 0);
        org.junit.Assert.assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // The toolbar's drawer button closes the drawer it opened.
    @Test
    public void theDrawerButtonClosesTheOpenDrawer() throws Exception {
        OperatorActivity activity = signedIn();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        java.util.function.Supplier<Boolean> drawn = () -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            decor.draw(screen);
            return true;
        };
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNotNull(com.dorvano.client.MainLooperWait.waitForWithClock(() -> drawn.get() && drawer.isDrawerOpen(android.view.Gravity.START) ? true : null));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNotNull(com.dorvano.client.MainLooperWait.waitForWithClock(() -> drawn.get() && !drawer.isDrawerVisible(android.view.Gravity.START) ? true : null));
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
