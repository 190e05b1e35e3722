package com.dorvano.client.layout.fragments.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;

import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** The settings screen, opened from the customer's drawer: it shows the server's host and keeps a changed setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static SettingsFragment openSettings(CustomerActivity activity) {
        RecyclerView menu = activity.findViewById(R.id.drawer_menu);
        ((DrawerLayout) menu.getParent()).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        String options = activity.getString(R.string.menu_button_options);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.text);
            if (text != null && options.contentEquals(text.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.fragmentStack.getTopFragment();
    }

    @Test
    public void savedSettingIsKeptAndTheScreenCloses() throws Exception {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
}
