package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer's drawer: it opens, and its rows lead to the screens the activity names for them. */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowTitled(RecyclerView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.text);
            if (text != null && title.contentEquals(text.getText())) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    private static DrawerLayout openDrawer(CustomerActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_menu).getParent();
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    @Test
    public void optionsRowOpensTheSettings() {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        idle();
        openDrawer(activity);

        View row = rowTitled(activity.findViewById(R.id.drawer_menu), activity.getString(R.string.menu_button_options));
        assertNotNull(row);
        row.performClick();
        idle();

        assertTrue(activity.fragmentStack.getTopFragment() instanceof SettingsFragment);
    }

    @Test
    public void helpRowOpensItsWebPageOnlyOnce() {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        idle();
        String help = activity.getString(R.string.general_help);
        int before = activity.fragmentStack.getStack().size();
        for (int i = 0; i < 2; i++) {
            openDrawer(activity);
            rowTitled(activity.findViewById(R.id.drawer_menu), help).performClick();
            idle();
        }

        assertTrue(activity.fragmentStack.getTopFragment() instanceof WebViewFragment);
        assertEquals(before + 1, activity.fragmentStack.getStack().size());
    }
}
