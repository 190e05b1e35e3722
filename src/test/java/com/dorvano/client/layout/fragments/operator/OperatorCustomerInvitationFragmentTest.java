package com.dorvano.client.layout.fragments.operator;

import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.shown;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.signedIn;
import static com.dorvano.client.MainLooperWait.waitFor;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.widget.Toolbar;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.network.utilities.URIs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OperatorCustomerInvitationFragmentTest {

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

       // The home screen's other actions: the invitation sheet.
    private static OperatorCustomerInvitationFragment invitationScreen() throws InterruptedException {
        OperatorActivity activity = signedIn();
        assertNotNull(shown(activity, OperatorHomeFragment.class));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        MenuItem otherActions = waitFor(() -> toolbar.getMenu().findItem(R.id.other_actions));
        assertNotNull(otherActions);
        toolbar.getMenu().performIdentifierAction(R.id.other_actions, 0);
        AlertDialog sheet = (AlertDialog) waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(sheet);
        shadowOf(sheet).clickOnItem(0);
        OperatorCustomerInvitationFragment invitation = shown(activity, OperatorCustomerInvitationFragment.class);
        assertNotNull(invitation);
        return invitation;
    }

    private static Dialog sendSMS(OperatorCustomerInvitationFragment invitation, String prefix, String number) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) invitation.getView().findViewById(R.id.phone_prefix_field)).setText(prefix);
        ((EditText) invitation.getView().findViewById(R.id.phone_number_field)).setText(number);
        invitation.getView().findViewById(R.id.sms_button).performClick();
        return waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void smsInvitationIsSent() throws Exception {
        OperatorCustomerInvitationFragment invitation = invitationScreen();
        Dialog dialog = sendSMS(invitation, "+39", "3471234567");
        assertNotNull(dialog);
        assertNotNull(withText(dialog.getWindow().getDecorView(), invitation.getString(R.string.operator_customer_invitation_sms_sent)));
        assertTrue(AppServer.get().getState().invitations.values().stream().anyMatch(i -> "+393471234567".equals(i.phoneNumber)));
    }

    @Test
    public void smsProviderErrorIsShownWithTheLinkToShare() throws Exception {
        OperatorCustomerInvitationFragment invitation = invitationScreen();
        Dialog dialog = sendSMS(invitation, "+39", "12");
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        assertNotNull(withText(root, invitation.getString(R.string.operator_customer_invitation_sms_wrong_phone_number)));
        assertNotNull(withText(root, invitation.getString(R.string.operator_customer_invitation_link_button_title)));
    }

    // An app invitation does not expire: its expiration choice is hidden with its row. A web
    // invitation shows it, each choice naming its unit and count.
    @Test
    public void expirationIsChosenForWebInvitations() throws Exception {
        OperatorCustomerInvitationFragment invitation = invitationScreen();
        View form = invitation.getView();
        Spinner expiration = form.findViewById(R.id.expiration_field);
        assertFalse(expiration.isShown());
        ((Spinner) form.findViewById(R.id.platform_field)).setSelection(1);
        assertNotNull(waitFor(() -> {
            OperatorChatRoomsFragmentTest.layOut((OperatorActivity) invitation.getActivity());
            return expiration.isShown() ? true : null;
        }));
        assertEquals("Hours: 1", expiration.getAdapter().getItem(0));
    }

    // The system ended the app in the background while the sheet was open and brings the screen
    // back from its saved state (the fragments first, then the home tab that the screen opens on).
    @Test
    public void screenWithTheInvitationSheetIsRestoredAfterTheAppWasEnded() throws Exception {
        OperatorActivity activity = (OperatorActivity) invitationScreen().getActivity();
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);
        OperatorActivity restored = Robolectric.buildActivity(OperatorActivity.class, activity.getIntent()).setup(saved).get();
        assertNotNull(shown(restored, OperatorHomeFragment.class));
    }

    @Test
    public void linkInvitationIsSharedForTheEmail() throws Exception {
        OperatorCustomerInvitationFragment invitation = invitationScreen();
        invitation.getView().findViewById(R.id.link_button).performClick();
        Intent chooser = waitFor(() -> shadowOf(invitation.getActivity()).getNextStartedActivity());
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppServer.start() + "/invite/"));
    }

    // The operator asks for the link and goes back before the server answers: the answer finds the
    // screen gone, and the app goes on.
    @Test
    public void linkAnsweredAfterTheOperatorWentBackIsDropped() throws Exception {
        OperatorCustomerInvitationFragment invitation = invitationScreen();
        OperatorActivity activity = (OperatorActivity) invitation.getActivity();
        ServerState state = AppServer.get().getState();
        int invitations = state.invitations.size();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The server answers once the operator is back on the home.
            synchronized (state) {
                invitation.getView().findViewById(R.id.link_button).performClick();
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
