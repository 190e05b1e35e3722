package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
public class ExpertSignInActivityTest {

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

    @Test
    public void wrongPasswordInTheFormShowsTheError() throws Exception {
        ExpertSignInActivity activity = Robolectric.buildActivity(ExpertSignInActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.email_field)).setText("expert@demo.test");
        ((EditText) activity.findViewById(R.id.password_field)).setText("not-the-password");
        activity.findViewById(R.id.sign_in_button).performClick();

        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_login_operator_failure_reason_wrong_password),
                message.getText().toString());
    }

    @Test
    public void credentialsExtrasSignInAndOpenTheExpertScreen() throws Exception {
        Intent intent = new Intent().putExtra(ExpertSignInActivity.OPERATOR_USERNAME_EXTRA, "expert@demo.test")
                .putExtra(ExpertSignInActivity.OPERATOR_PSW_EXTRA, "expert");
        ExpertSignInActivity activity = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();

        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(ExpertActivity.class.getName(), started.getComponent().getClassName());
    }
}
