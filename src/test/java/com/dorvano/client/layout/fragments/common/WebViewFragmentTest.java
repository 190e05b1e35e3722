package com.dorvano.client.layout.fragments.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.network.utilities.URIs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's web pages: privacy and terms show the texts bundled with the app, help the server's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebViewFragmentTest {

    private static WebView openFromDrawer(CustomerActivity activity, int title) {
        RecyclerView menu = activity.findViewById(R.id.drawer_menu);
        ((DrawerLayout) menu.getParent()).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        String text = activity.getString(title);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.text);
            if (label != null && text.contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentStack.getTopFragment() instanceof WebViewFragment);
        return findWebView(activity.fragmentStack.getTopFragment().requireView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void privacyAndTermsShowTheBundledTexts() {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView privacy = openFromDrawer(activity, R.string.menu_button_privacy);
        assertNotNull(privacy);
        assertTrue(shadowOf(privacy).getLastLoadDataWithBaseURL().data.contains("Privacy policy"));

        WebView terms = openFromDrawer(activity, R.string.menu_button_terms_and_conditions);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Licenses"));
    }

    @Test
    public void helpShowsTheServersPageInTheDeviceLanguage() {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView help = openFromDrawer(activity, R.string.general_help);
        String url = shadowOf(help).getLastLoadedUrl();
        assertNotNull(url);
        assertTrue(url, url.startsWith(URIs.URI_DEFAULT_SERVER.toString()));
        assertTrue(url, url.endsWith("/fecli/help/en/US"));
    }
}
