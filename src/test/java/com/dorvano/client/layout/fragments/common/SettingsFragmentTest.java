package com.dorvano.client.layout.fragments.common;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.CustomerActivityTest;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;

import app.bridge.FlagOption;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** The settings screen, opened from the customer's drawer: it shows the server's host and keeps a changed setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static SettingsFragment openSettings(CustomerActivity activity) throws InterruptedException {
        RecyclerView menu = activity.findViewById(R.id.drawer_menu);
        ((DrawerLayout) menu.getParent()).openDrawer(GravityCompat.START, false);
        // The menu shows its rows once laid out on a screen; the options row is clicked once shown.
        View decor = activity.getWindow().getDecorView();
        String options = activity.getString(R.string.menu_button_options);
        View row = waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.text);
                if (text != null && options.contentEquals(text.getText())) {
                    return menu.getChildAt(i);
                }
            }
            return null;
        });
        row.performClick();
        return waitFor(() -> activity.fragmentStack.getTopFragment() instanceof SettingsFragment
                ? (SettingsFragment) activity.fragmentStack.getTopFragment() : null);
    }

    @Test
    public void savedSettingIsKeptAndTheScreenCloses() throws Exception {
        CustomerActivity activity = CustomerActivityTest.start();
        SettingsFragment settings = openSettings(activity);
        View view = settings.requireView();

        EditText host = view.findViewById(R.id.server_host_field);
        assertEquals(URIs.URI_DEFAULT_SERVER.getHost(), host.getText().toString());
        assertFalse(PersistenceManager.getBoolean("settings.seethrough_mode_enabled", false));
        view.findViewById(R.id.seethrough_mode_enabled_button).performClick();
        view.findViewById(R.id.save_button).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof SettingsFragment ? null : Boolean.TRUE));
        assertTrue(PersistenceManager.getBoolean("settings.seethrough_mode_enabled", false));
    }

    @Test
    public void radiosShowTheStoredSettingsAndAClickChangesItsOwn() throws Exception {
        // Stored: AR off, media privacy allowed, see-through off.
        PersistenceManager.applyUpdate(new FlagOption(false, 20));
        PersistenceManager.applyUpdate(new FlagOption(true, 21));
        PersistenceManager.applyUpdate(new FlagOption(false, 19));
        CustomerActivity activity = CustomerActivityTest.start();
        View view = openSettings(activity).requireView();

        assertTrue(((RadioButton) view.findViewById(R.id.arcore_disabled_button)).isChecked());
        assertTrue(((RadioButton) view.findViewById(R.id.privacy_allowed_button)).isChecked());
        assertTrue(((RadioButton) view.findViewById(R.id.seethrough_mode_disabled_button)).isChecked());
        // Only the media privacy pair is on the screen, under its label, each saying what it is.
        assertTrue(view.findViewById(R.id.privacy_denied_button).isShown());
        for (int id : new int[] {R.id.privacy_label, R.id.privacy_allowed_button, R.id.privacy_denied_button}) {
            assertTrue(((TextView) view.findViewById(id)).length() > 0);
        }
        assertFalse(view.findViewById(R.id.arcore_disabled_button).isShown());
        view.findViewById(R.id.privacy_denied_button).performClick();
        assertFalse(((RadioButton) view.findViewById(R.id.privacy_allowed_button)).isChecked());
        view.findViewById(R.id.save_button).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof SettingsFragment ? null : Boolean.TRUE));
        assertFalse(PersistenceManager.getBoolean("settings.media_privacy_allowed", true));
        assertFalse(PersistenceManager.getBoolean("arcore_enabled", true));
        assertFalse(PersistenceManager.getBoolean("settings.seethrough_mode_enabled", false));
    }
}
