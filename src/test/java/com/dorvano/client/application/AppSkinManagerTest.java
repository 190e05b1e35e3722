package com.dorvano.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.dorvano.client.layout.ThemeManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ServerState;

/** A company's app skin: downloaded from the server, applied to the screens' theme, uninstalled. */
@RunWith(RobolectricTestRunner.class)
public class AppSkinManagerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The customer side talks to the server stand-in whatever address an earlier test left: its
    // host is set as the settings screen sets it.
    @Before
    public void pointAtTheServer() throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        CustomerCoreManager.getInstance().setServerHost(Uri.parse(AppServer.start()).getEncodedAuthority(),
                new Blocks.SimpleCompletion(() -> done.set(Boolean.TRUE), done::set));
        for (int i = 0; i < 200 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, done.get());
    }

    // The skin is fetched on the manager's own queue: run the main looper until it reports.
    private static Object fetch(String companyCode) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        AppSkinManager.fetchSkin(new Blocks.Completion<>(result -> done.set(result == null ? "done" : result), done::set), companyCode);
        for (int i = 0; i < 200 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.get();
    }

    @Test
    public void companySkinIsDownloadedAppliedAndUninstalled() throws Exception {
        ServerState.Company company = AppServer.get().getState().addCompany("SKINCO", "Skinned Company");
        company.skinModified = "2026-05-04T03:02:01Z";
        company.skinColors.put("topBarBackgroundColor", "#FF336699");
        company.guestAllowed = false;

        Object result = fetch("SKINCO");
        assertFalse(String.valueOf(result), result instanceof Throwable);
        assertEquals("SKINCO", AppSkinManager.getCompanyCode());
        assertTrue(AppSkinManager.isSkinActive());

        Context context = RuntimeEnvironment.getApplication();
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyCompanyTheme(true);
        theme.refresh();
        assertTrue(theme.isCustomTheme());
        assertEquals(Color.parseColor("#FF336699"), theme.getTopBarBackgroundColor(context, false));

        fetch(null);
        assertNull(AppSkinManager.getCompanyCode());
        theme.refresh();
        assertFalse(theme.isCustomTheme());
    }

    @Test
    public void skinWithSessionTextsButNoTranslationsIsInstalled() throws Exception {
        JSONObject skin = new JSONObject().put("company", "TEXTCO").put("mandatoryRegistration", true)
                .put("session", new JSONObject().put("title", "Welcome"));
        Hook<Object> finish = new Hook<>("pending");

        new CompanySkinUpdate(new Hook<>(), "TEXTCO", new Hook<>(new Date()), new HookBlock(finish, 0)).a_5(skin);

        // The finish block clears its hook: the update ran to its end.
        assertNull(finish.get());
        assertEquals("Welcome", AppSkinManager.getLocalizedStrings("").title);
        fetch(null);
    }

    @Test
    public void companyWithoutASkinFailsAndKeepsTheCurrentOne() throws Exception {
        AppServer.get().getState().addCompany("PLAIN", "Plain Company");
        Object result = fetch("PLAIN");
        assertTrue(String.valueOf(result), result instanceof Throwable);
        assertNull(AppSkinManager.getCompanyCode());
    }
}
