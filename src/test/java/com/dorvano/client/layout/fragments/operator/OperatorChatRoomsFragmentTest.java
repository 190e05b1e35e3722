package com.dorvano.client.layout.fragments.operator;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.activities.OperatorLoginActivity;
import com.dorvano.client.layout.fragments.ChatPictureDialogFragment;
import com.dorvano.client.layout.fragments.TranslationPreferenceActivity;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;

import java.io.ByteArrayOutputStream;
import java.util.Map;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorChatRoomsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // From the operator's sign-in screen to the operator screen it opens.
    public static OperatorActivity signedIn() throws InterruptedException {
        OperatorLoginActivity login = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.email_field)).setText("operator@demo.test");
        ((EditText) login.findViewById(R.id.password_field)).setText("operator");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent started = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertNotNull(started);
        return Robolectric.buildActivity(OperatorActivity.class, started).setup().get();
    }

    public static <F extends androidx.fragment.app.Fragment> F shown(OperatorActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).map(type::cast).findFirst().orElse(null));
    }

    // Keys of the keypad and its start button carry no ids: the user finds them by their text.
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Lists show their rows once the screen is laid out.
    public static void layOut(OperatorActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void chatRoomsListOpensTheRoomWithItsMessages() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Is my order on its way?", null);

        // The user has let the app read the pictures of the chat.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        activity.findViewById(R.id.users_tab_button).performClick();
        OperatorChatRoomsFragment rooms = shown(activity, OperatorChatRoomsFragment.class);
        assertNotNull(rooms);
        RecyclerView list = (RecyclerView) rooms.getView();
        View row = waitFor(() -> {
            layOut(activity);
            return list.getChildCount() > 0 ? list.getChildAt(0) : null;
        });
        assertNotNull(row);
        row.performClick();

        OperatorChatRoomFragment room = shown(activity, OperatorChatRoomFragment.class);
        assertNotNull(room);
        assertNotNull(waitFor(() -> {
            layOut(activity);
            return withText(room.getView(), "Is my order on its way?");
        }));
    }

    // The customer writes (on her own device) while the operator has her room open: the message
    // shows in the room, and the operator's app takes it on from "sent".
    @Test
    public void aCustomersLiveMessageShowsInTheOpenRoom() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.addCustomer("lia@demo.test", "lia", "Lia", "Live");
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Anyone there?", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        OperatorChatRoomFragment room = openRoom(activity, "Lia Live");
        assertNotNull(waitFor(() -> {
            layOut(activity);
            return withText(room.getView(), "Anyone there?");
        }));

        io.socket.client.Socket device = io.socket.client.IO.socket(AppServer.get().getURL() + "/fecliio");
        device.connect();
        device.emit("connectuser", new org.json.JSONObject().put("username", "lia@demo.test").put("password", "lia"));
        assertNotNull(waitFor(() -> customer.signedIn ? Boolean.TRUE : null));
        device.emit("sendchatmsgcompany", new org.json.JSONObject().put("msgid", "1").put("company_code", "DEMO")
                .put("msg", new org.json.JSONObject().put("date", "2030-01-01T10:00:00.000Z").put("text", "Hello?").put("type", "Text").toString()));
        assertNotNull(waitFor(() -> {
            layOut(activity);
            return withText(room.getView(), "Hello?");
        }));
        assertNotNull(waitFor(() -> state.roomMessages("DEMO", customer.id).stream()
                .filter(m -> "Hello?".equals(m.text) && !"sent".equals(m.status)).findFirst().orElse(null)));
        device.disconnect();
    }

    @Test
    public void anImageOfTheRoomOpensDownloadedFromTheServer() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.addCustomer("ivy@demo.test", "ivy", "Ivy", "Image");
        Bitmap sent = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        sent.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sent.compress(Bitmap.CompressFormat.PNG, 100, png);
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "Image", null, state.addImage("image/png", png.toByteArray()).id);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        OperatorChatRoomFragment room = openRoom(activity, "Ivy Image");
        View image = waitFor(() -> {
            layOut(activity);
            View found = room.getView().findViewById(R.id.cell_image_view);
            return found != null ? (View) found.getParent() : null;
        });
        assertNotNull(image);

        // The user taps the picture and opens it: the full picture is not on the device, so the
        // screen shows its loading indicator while it downloads, then the picture.
        image.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        ChatPictureDialogFragment picture = shown(activity, ChatPictureDialogFragment.class);
        assertNotNull(picture);
        Bitmap downloaded = waitFor(picture::getPicture);
        assertNotNull(downloaded);
        assertEquals(64, downloaded.getWidth());
        assertNotNull(waitFor(() -> picture.isActivityIndicatorViewHidden() ? Boolean.TRUE : null));
        assertEquals(View.GONE, picture.getView().findViewById(R.id.error_label).getVisibility());
    }

    @Test
    public void translationSettingsOpenFromTheRoomAndTheChosenLanguagesAreKept() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Bonjour, ma machine est en panne", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        activity.findViewById(R.id.users_tab_button).performClick();
        RecyclerView list = (RecyclerView) shown(activity, OperatorChatRoomsFragment.class).getView();
        View row = waitFor(() -> {
            layOut(activity);
            return list.getChildCount() > 0 ? list.getChildAt(0) : null;
        });
        row.performClick();
        OperatorChatRoomFragment room = shown(activity, OperatorChatRoomFragment.class);
        assertNotNull(room);

        // Once the company's languages are in, the room's translation button opens the settings.
        assertNotNull(waitFor(() -> AppDelegate.getInstance().getLanguages().isEmpty() ? null : true));
        room.getView().findViewById(R.id.translation_button).performClick();
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        TranslationPreferenceActivity settings = Robolectric.buildActivity(TranslationPreferenceActivity.class, started).setup().get();
        PreferenceFragmentCompat screen = waitFor(() -> (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("translationFragment"));
        assertNotNull(screen);

        // The operator turns translation on, picks the company's and the customer's languages and saves.
        ((SwitchPreferenceCompat) screen.findPreference("translation_enable")).performClick();
        ListPreference company = screen.findPreference("pref_lang_from");
        ListPreference customerLanguage = screen.findPreference("pref_lang_to");
        // The lists offer the company's languages (English and French among them).
        assertEquals(true, company.findIndexOfValue("en") >= 0 && customerLanguage.findIndexOfValue("fr") >= 0);
        assertEquals(true, company.callChangeListener("en"));
        company.setValue("en");
        assertEquals(true, customerLanguage.callChangeListener("fr"));
        customerLanguage.setValue("fr");
        shadowOf(settings).clickMenuItem(R.id.action_save_translation);

        Map<String, Object> kept = waitFor(() -> state.roomTranslations.get(ServerState.roomId("DEMO", customer.id)));
        assertNotNull(kept);
        Map<?, ?> languages = (Map<?, ?>) kept.get("translation");
        assertEquals("en", languages.get("company_lang"));
        assertEquals("fr", languages.get("customer_lang"));
        assertNotNull(waitFor(() -> settings.isFinishing() ? true : null));
    }

    // The operator opens a room's translation settings and leaves the screen (another app comes
    // to the front) before they arrive; back on it, the settings are shown.
    @Test
    public void translationSettingsArrivingWhileTheScreenIsAwayShowOnceItIsBack() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.addCustomer("tom@demo.test", "tom", "Tom", "Traveller");
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Guten Tag", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OperatorActivity activity = signedIn();
        OperatorChatRoomFragment room = openRoom(activity, "Tom Traveller");
        assertNotNull(room);
        assertNotNull(waitFor(() -> AppDelegate.getInstance().getLanguages().isEmpty() ? null : true));
        room.getView().findViewById(R.id.translation_button).performClick();
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        ActivityController<TranslationPreferenceActivity> controller =
                Robolectric.buildActivity(TranslationPreferenceActivity.class, started).create().start().resume().pause().stop();
        TranslationPreferenceActivity settings = controller.get();
        assertNotNull(waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("translationFragment")));
        controller.restart().resume();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("translationFragment");
        assertNotNull(waitFor(() -> screen.isResumed() && screen.getView() != null ? true : null));
        assertEquals(View.GONE, settings.findViewById(R.id.activity_indicator_view).getVisibility());
    }

    // The operator screen comes back with no operator signed in (as Android reopens it after the
    // app's process ended): its chat rooms tab sends no request and leaves the screen uncovered.
    @Test
    public void theChatRoomsTabWithNoOperatorSignedInLeavesTheScreenUncovered() throws Exception {
        boolean[] signedOut = new boolean[1];
        OperatorCoreManager.getSharedInstance().signOut(false, new Blocks.SimpleCompletion(() -> signedOut[0] = true, e -> signedOut[0] = true));
        assertNotNull(waitFor(() -> signedOut[0] ? true : null));
        OperatorActivity activity = Robolectric.buildActivity(OperatorActivity.class).setup().get();
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(shown(activity, OperatorChatRoomsFragment.class));
        View whiteScreen = activity.findViewById(R.id.white_screen_operator);
        assertNotNull(waitFor(() -> whiteScreen.getVisibility() == View.GONE ? true : null));
    }

    // From the chat rooms tab: the room of the named customer.
    private static OperatorChatRoomFragment openRoom(OperatorActivity activity, String name) throws Exception {
        activity.findViewById(R.id.users_tab_button).performClick();
        RecyclerView list = (RecyclerView) shown(activity, OperatorChatRoomsFragment.class).getView();
        View row = waitFor(() -> {
            layOut(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), name) != null) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull(row);
        row.performClick();
        return shown(activity, OperatorChatRoomFragment.class);
    }
}
