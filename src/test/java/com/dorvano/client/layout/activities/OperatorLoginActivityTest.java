package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.operator.OperatorSignInPasswordRecoveryFragment;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OperatorLoginActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static OperatorLoginActivity signIn(String email, String password) {
        OperatorLoginActivity activity = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signInOpensTheOperatorScreen() throws Exception {
        OperatorLoginActivity activity = signIn("operator@demo.test", "operator");
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(OperatorActivity.class.getName(), started.getComponent().getClassName());
    }

    // The next sign-in offers the operator's e-mail again; the password is typed anew.
    @Test
    public void signInAgainOffersTheEmailButNotThePassword() throws Exception {
        OperatorLoginActivity first = signIn("operator@demo.test", "operator");
        assertNotNull(waitFor(() -> shadowOf(first).getNextStartedActivity()));
        OperatorLoginActivity again = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("operator@demo.test", ((EditText) again.findViewById(R.id.email_field)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password_field)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        OperatorLoginActivity activity = signIn("operator@demo.test", "not-the-password");
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_login_operator_failure_reason_wrong_password),
                message.getText().toString());
    }

    // The first launch after the install waits under a black screen for the install intent; once
    // it arrives the screen shows, before the wait's timeout.
    @Test
    public void installIntentOnTheFirstLaunchUncoversTheScreen() {
        PersistenceManager.getSharedInstance().setLastLaunchAppVersion(null);
        ActivityController<OperatorLoginActivity> controller = Robolectric.buildActivity(OperatorLoginActivity.class).setup();
        View blackScreen = controller.get().findViewById(R.id.black_screen);
        assertEquals(View.VISIBLE, blackScreen.getVisibility());
        controller.newIntent(new Intent().putExtra("installIntent", true));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, blackScreen.getVisibility());
    }

    @Test
    public void passwordRecoverySendsTheRequestAndConfirms() throws Exception {
        // The operator's socket opens with a sign-in: the recovery follows a failed one.
        OperatorLoginActivity activity = signIn("operator@demo.test", "forgotten");
        Dialog failure = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(failure);
        failure.dismiss();
        activity.findViewById(R.id.btn_recover_psw).performClick();
        View form = waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OperatorSignInPasswordRecoveryFragment && f.getView() != null)
                .map(f -> f.getView()).findFirst().orElse(null));
        assertNotNull(form);
        ((EditText) first(form, EditText.class)).setText("operator@demo.test");
        first(form, Button.class).performClick();

        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() != failure ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("We sent you an e-mail to reset your password.", message.getText().toString());
        assertNotNull(waitFor(() -> AppServer.get().getState().passwordRecoveries.contains("operator@demo.test") ? Boolean.TRUE : null));
    }

    // The recovery form's field and button have no ids: its binding finds them by tag.
    private static View first(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
