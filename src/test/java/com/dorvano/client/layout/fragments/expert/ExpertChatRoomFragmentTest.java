package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.network.utilities.URIs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;



import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ExpertChatRoomFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ExpertActivity signInExpert() throws InterruptedException {
        Intent intent = new Intent().putExtra("operator_username", "expert@demo.test").putExtra("operator_psw", "expert");
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();
        Intent started = waitFor(() -> shadowOf(signIn).getNextStartedActivity());
        assertNotNull(started);
        return Robolectric.buildActivity(ExpertActivity.class, started).setup().get();
    }

    // The customer has written the given text: the expert signs in and opens her room from the
    // chat rooms tab, where it shows.
    private static ExpertActivity openRoomOf(ServerState.Account customer, String text) throws InterruptedException {
        AppServer.get().getState().addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", text, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), text)));
        ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomFragment
                ? findText(activity.fragmentStack.getTopFragment().getView(), text) : null));
        return activity;
    }

    @Test
    public void aCustomerMessageIsReadAndTheExpertAnswers() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        // The room opens with the customer's message; the expert writes an answer (a line ends it).
        ExpertActivity activity = openRoomOf(customer, "My screen stays black");
        EditText field = activity.fragmentStack.getTopFragment().getView().findViewById(R.id.text_field);
        field.setText("Restart it, please\n");
        ServerState.Message answer = waitFor(() -> {
            for (ServerState.Message m : state.roomMessages("DEMO", customer.id)) {
                if (m.fromOperator && "Restart it, please".equals(m.text)) {
                    return m;
                }
            }
            return null;
        });
        assertNotNull(answer);
    }

    // The customer writes (on her own device) while the expert has her room open: the message
    // shows in the room, and the expert's app takes it on from "sent".
    @Test
    public void aCustomersLiveMessageShowsInTheOpenRoom() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        ExpertActivity activity = openRoomOf(customer, "Hello there");

        io.socket.client.Socket device = io.socket.client.IO.socket(AppServer.get().getURL() + "/fecliio");
        boolean[] signedIn = new boolean[1];
        device.on("connectuserok", args -> signedIn[0] = true);
        device.connect();
        device.emit("connectuser", new org.json.JSONObject().put("username", "customer@demo.test").put("password", "customer"));
        // The server answers once it knows the device (the account may be signed in already).
        assertNotNull(waitFor(() -> signedIn[0] ? Boolean.TRUE : null));
        device.emit("sendchatmsgcompany", new org.json.JSONObject().put("msgid", "1").put("company_code", "DEMO")
                .put("msg", new org.json.JSONObject().put("date", "2030-01-01T10:00:00.000Z").put("text", "It works again").put("type", "Text").toString()));
        View room = activity.fragmentStack.getTopFragment().getView();
        assertNotNull(waitFor(() -> {
            room.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            room.layout(0, 0, 1080, 2400);
            return findText(room, "It works again");
        }));
        assertNotNull(waitFor(() -> state.roomMessages("DEMO", customer.id).stream()
                .filter(m -> "It works again".equals(m.text) && !"sent".equals(m.status)).findFirst().orElse(null)));

        // The customer reads the expert's answer: the open room hears the new status and keeps it.
        ServerState.Message answer = state.addRoomMessage("DEMO", customer.id, state.findByUserName("expert@demo.test").id, true, "TextEnhanced", "Glad to help", null);
        device.emit("chatmsgcompanystatus", new org.json.JSONObject().put("chatmsgid", answer.id).put("status", "Viewed"));
        assertNotNull(waitFor(() -> {
            room.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            room.layout(0, 0, 1080, 2400);
            return findText(room, "Glad to help");
        }));
        device.disconnect();
    }

    private static void findAll(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void theRoomShowsTextImageAndAColleaguesAnswerRows() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        ServerState.Account colleague = state.findByUserName("operator@demo.test");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ServerState.Image photo = state.addImage("image/png", png.toByteArray());
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "The light blinks red", null);
        state.addRoomMessage("DEMO", customer.id, customer.id, false, "Image", null, photo.id);
        state.addRoomMessage("DEMO", customer.id, colleague.id, true, "TextEnhanced", "Send me a photo", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), "Send me a photo")));
        ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0).performClick();

        // The customer's text and photo, and a colleague's answer, each in its row.
        View room = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomFragment
                ? activity.fragmentStack.getTopFragment().getView() : null);
        assertNotNull(room);
        // The list shows its rows once laid out on a screen.
        Runnable layOut = () -> {
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2400);
        };
        assertNotNull(waitFor(() -> {
            layOut.run();
            return findText(room, "Send me a photo") != null ? findText(room, "The light blinks red") : null;
        }));
        ImageView image = waitFor(() -> {
            layOut.run();
            List<View> images = new ArrayList<>();
            findAll(room, R.id.image, images);
            for (View view : images) {
                if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                    return (ImageView) view;
                }
            }
            return null;
        });
        assertNotNull(image);
        // Each row's metadata shows the time it was sent.
        List<View> times = new ArrayList<>();
        findAll(room, R.id.time_label, times);
        assertTrue(times.size() >= 3 && times.get(0).isShown() && ((TextView) times.get(0)).length() > 0);
    }

    private static List<TextView> shownTexts(View view, String text) {
        List<TextView> shown = new ArrayList<>();
        collectShown(view, text, shown);
        return shown;
    }

    private static void collectShown(View view, String text, List<TextView> found) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    @Test
    public void aQuotingAndATranslatedMessageShowTheirQuoteTranslationAndTheColleaguesName() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Account customer = state.findByUserName("customer@demo.test");
        ServerState.Account colleague = state.findByUserName("operator@demo.test");
        ServerState.Message question = state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Where is the reset button?", null);
        ServerState.Message answer = state.addRoomMessage("DEMO", customer.id, colleague.id, true, "TextEnhanced", "Behind the panel", null);
        answer.quoteId = question.id;
        ServerState.Message thanks = state.addRoomMessage("DEMO", customer.id, customer.id, false, "TextEnhanced", "Merci beaucoup", null);
        thanks.translation = java.util.Map.of("from", "fr", "text", "Thank you very much", "to", "en");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), "Merci beaucoup")));
        ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        View room = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomFragment
                ? activity.fragmentStack.getTopFragment().getView() : null);
        assertNotNull(room);
        Runnable layOut = () -> {
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2400);
        };
        // The answer's row shows the question it quotes (its text a second time), the translated
        // row both texts, and the colleague's answer her name and its time, once each.
        assertNotNull(waitFor(() -> {
            layOut.run();
            return shownTexts(room, "Where is the reset button?").size() == 2 ? room : null;
        }));
        assertEquals(1, shownTexts(room, "Merci beaucoup").size());
        assertEquals(1, shownTexts(room, "Thank you very much").size());
        View answerRow = null;
        RecyclerView rows = room.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), "Behind the panel") != null) {
                answerRow = rows.getChildAt(i);
            }
        }
        assertEquals(1, shownTexts(answerRow, "Olga Operator").size());
        List<View> times = new ArrayList<>();
        findAll(answerRow, R.id.time_label, times);
        assertEquals(1, times.stream().filter(View::isShown).count());
    }
}
