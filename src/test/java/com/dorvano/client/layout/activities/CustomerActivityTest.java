package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorvano.client.R;
import com.dorvano.network.utilities.URIs;

import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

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

    // From the launcher: sign-in mode selection, then the e-mail form.
    private static CustomerActivity signIn(String email, String password) throws InterruptedException {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        View emailMode = waitFor(() -> activity.findViewById(R.id.email_button));
        assertNotNull(emailMode);
        emailMode.performClick();
        EditText emailInput = waitFor(() -> activity.findViewById(R.id.email_input));
        assertNotNull(emailInput);
        emailInput.setText(email);
        ((EditText) activity.findViewById(R.id.name_input)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signInByEmailLeavesTheForm() throws Exception {
        CustomerActivity activity = signIn("customer@demo.test", "customer");
        Object gone = waitFor(() -> activity.findViewById(R.id.email_input) == null ? Boolean.TRUE : null);
        assertNotNull(gone);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signIn("customer@demo.test", "not-the-password");
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
    }
}
