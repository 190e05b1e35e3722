package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.ExpertPasswordRecoveryFragment;
import com.dorvano.network.utilities.URIs;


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

    @Test
    public void passwordRecoveryIsAskedFromTheForm() throws Exception {
        ExpertSignInActivity activity = Robolectric.buildActivity(ExpertSignInActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The form's recovery button opens the recovery screen; the expert gives the address.
        ((com.dorvano.client.databinding.SignInBinding) androidx.databinding.DataBindingUtil
                .getBinding(activity.getPresenter().signIn.get().getView())).actionButton.performClick();
        ExpertPasswordRecoveryFragment recovery = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertPasswordRecoveryFragment
                ? (ExpertPasswordRecoveryFragment) activity.fragmentStack.getTopFragment() : null);
        assertNotNull(recovery);
        View form = recovery.getView();
        ((EditText) ((ViewGroup) form).getChildAt(0)).setText("expert@demo.test");
        ((ViewGroup) form).getChildAt(1).performClick();

        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.password_recovery_sent_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(waitFor(() -> AppServer.get().getState().passwordRecoveries.contains("expert@demo.test") ? Boolean.TRUE : null));
    }
}
