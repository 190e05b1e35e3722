package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.SettingsFormBaseBinding;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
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
public class ExpertCustomerInvitationFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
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
}
