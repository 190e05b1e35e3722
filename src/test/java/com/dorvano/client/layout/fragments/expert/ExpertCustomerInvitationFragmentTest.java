package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.SettingsFormBaseBinding;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.network.utilities.URIs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExpertCustomerInvitationFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The user closes the alert that a test leaves with its OK button (the app shows its dialogs one
    // after another).
    @After
    public void closeAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    // From the expert's home, the other actions sheet opens the invitation form.
    private static ExpertCustomerInvitationFragment invitationScreen() throws InterruptedException {
        Intent intent = new Intent().putExtra("operator_username", "expert@demo.test")
                .putExtra("operator_psw", "expert");
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();
        Intent started = waitFor(() -> shadowOf(signIn).getNextStartedActivity());
        assertNotNull(started);
        ExpertActivity activity = Robolectric.buildActivity(ExpertActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.other_actions).performClick();
        ListView sheet = waitFor(() -> {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.getListView() : null;
        });
        assertNotNull(sheet);
        sheet.performItemClick(null, 0, 0);
        return waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertCustomerInvitationFragment
                && activity.fragmentStack.getTopFragment().getView() != null
                ? (ExpertCustomerInvitationFragment) activity.fragmentStack.getTopFragment() : null);
    }

    @Test
    public void smsInvitationIsSentToTheNumber() throws Exception {
        ExpertCustomerInvitationFragment invitation = invitationScreen();
        assertNotNull(invitation);
        SettingsFormBaseBinding form = DataBindingUtil.getBinding(invitation.getView());
        form.secondEditText.setText("+39");
        form.firstEditText.setText("3471234567");
        form.secondButton.performClick();
        assertNotNull(waitFor(() -> AppServer.get().getState().invitations.values().stream()
                .anyMatch(i -> "+393471234567".equals(i.phoneNumber)) ? Boolean.TRUE : null));
    }

    @Test
    public void linkInvitationIsShared() throws Exception {
        ExpertCustomerInvitationFragment invitation = invitationScreen();
        assertNotNull(invitation);
        SettingsFormBaseBinding form = DataBindingUtil.getBinding(invitation.getView());
        form.firstButton.performClick();
        Intent chooser = waitFor(() -> shadowOf(invitation.getActivity()).getNextStartedActivity());
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppServer.start() + "/invite/"));
    }

    // The expert asks for the link and goes back before the server answers: the answer finds the
    // form gone, and the app goes on.
    @Test
    public void linkAnsweredAfterTheExpertWentBackIsDropped() throws Exception {
        ExpertCustomerInvitationFragment invitation = invitationScreen();
        assertNotNull(invitation);
        ExpertActivity activity = (ExpertActivity) invitation.getActivity();
        SettingsFormBaseBinding form = DataBindingUtil.getBinding(invitation.getView());
        ServerState state = AppServer.get().getState();
        int invitations = state.invitations.size();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The server answers once the expert is back on the home.
            synchronized (state) {
                form.firstButton.performClick();
                activity.onBackPressed();
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(waitFor(() -> state.invitations.size() > invitations ? Boolean.TRUE : null));
            assertNull(waitFor(() -> crashes.isEmpty() ? null : crashes.get(0)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
