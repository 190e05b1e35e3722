package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.findText;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.signInExpert;
import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.network.utilities.URIs;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ExpertChannelsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static View top(ExpertActivity activity) {
        return activity.fragmentStack.getTopFragment().getView();
    }

    @Test
    public void aPrivateChannelIsCreatedWithTheChosenOperatorAndOpens() throws Exception {
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View create = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), activity.getString(R.string.channel_section_private_title)) : null);
        assertNotNull(create);
        findText(top(activity), "Create").performClick();

        // The company's other operators are listed; the expert picks one, then names the channel.
        View operator = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertSelectionFragment
                ? findText(top(activity), "Olga Operator") : null);
        assertNotNull(operator);
        operator.performClick();
        top(activity).findViewById(R.id.tvNext).performClick();
        EditText name = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelCreateFragment
                ? (EditText) top(activity).findViewById(R.id.et_my_channel) : null);
        assertNotNull(name);
        name.setText("Night shift");
        top(activity).findViewById(R.id.tvCreate).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? Boolean.TRUE : null));
        ServerState.Channel channel = null;
        for (ServerState.Channel c : AppServer.get().getState().channels.values()) {
            if ("Night shift".equals(c.name)) {
                channel = c;
            }
        }
        assertNotNull(channel);
        assertTrue(channel.members.contains("expert@demo.test"));
        assertTrue(channel.members.contains("operator@demo.test"));
    }

    @Test
    public void aCompanyChannelIsFoundAndJoined() throws Exception {
        ServerState.Channel channel = AppServer.get().getState().addChannel("DEMO", "Morning desk", null, true, "operator@demo.test");
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View join = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), activity.getString(R.string.channel_join_button_title)) : null);
        assertNotNull(join);
        join.performClick();

        // The company's public channels are searched; the expert picks one and confirms.
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelJoinFragment
                ? findText(top(activity), "Morning desk") : null);
        assertNotNull(row);
        row.performClick();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        dialog.findViewById(android.R.id.button1).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment ? Boolean.TRUE : null));
        assertTrue(channel.members.contains("expert@demo.test"));
    }

    @Test
    public void aJoinedChannelOpensAndItsInfoListsTheMembers() throws Exception {
        ServerState.Channel channel = AppServer.get().getState().addChannel("DEMO", "Night desk", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), "Night desk") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? Boolean.TRUE : null));

        // The info button of the channel's bar fetches the channel and lists its members.
        shadowOf(activity).clickMenuItem(R.id.info_top_right_button);
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelInfoFragment
                ? findText(top(activity), "Olga") : null));
    }

    @Test
    public void aPictureOfTheChannelOpensFromItsOptions() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Workshop", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ServerState.Image photo = state.addImage("image/png", png.toByteArray());
        state.addChannelMessage(channel, state.findByUserName("operator@demo.test").id, "image", null, photo.id);

        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), "Workshop") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        // The colleague's picture is a row of the channel; a tap offers to open it or edit it.
        RecyclerView list = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment
                ? top(activity).findViewById(R.id.list_view) : null);
        assertNotNull(list);
        View picture = waitFor(() -> {
            layOut(activity);
            return list.findViewById(R.id.message_view);
        });
        assertNotNull(picture);
        picture.performClick();
        AlertDialog options = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertNotNull(options);
        options.getListView().performItemClick(null, 0, 0);

        // The picture screen shows the picture, fetched from the server.
        assertNotNull(waitFor(() -> {
            if (!(activity.fragmentStack.getTopFragment() instanceof ExpertChannelPictureFragment)) {
                return null;
            }
            layOut(activity);
            ImageView shown = findImage(top(activity).findViewById(R.id.zoomable_layout));
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64 ? shown : null;
        }));
    }

    // An earlier expert screen still shows the Channels tab when the expert signs in again and
    // enters a channel there: the earlier tab hears the channel's update and lists it again.
    @Test
    public void anEarlierChannelsTabFollowsAChannelEnteredAfterANewSignIn() throws Exception {
        ServerState.Channel channel = AppServer.get().getState().addChannel("DEMO", "Relay desk", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        ExpertActivity first = signInExpert();
        first.findViewById(R.id.operators_tab_button).performClick();
        assertNotNull(waitFor(() -> first.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(first), "Relay desk") : null));
        ExpertActivity second = signInExpert();
        second.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> second.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(second), "Relay desk") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertNotNull(waitFor(() -> second.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? Boolean.TRUE : null));
        ShadowLooper.idleMainLooper();
        assertNotNull(findText(top(first), "Relay desk"));
    }

    // A colleague (on her own device) writes in the channel as the app does, once without a type;
    // the expert opens the channel and sees every message it holds.
    @Test
    public void aChannelShowsEveryMessageItHolds() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Day desk", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        io.socket.client.Socket colleague = io.socket.client.IO.socket(AppServer.get().getURL() + "/feopeio");
        colleague.connect();
        colleague.emit("logon", new org.json.JSONObject().put("username", "operator@demo.test").put("password", "operator"));
        assertNotNull(waitFor(() -> state.findByUserName("operator@demo.test").signedIn ? Boolean.TRUE : null));
        colleague.emit("sendmsgchatchannel", new org.json.JSONObject().put("msgid", "1").put("msg", new org.json.JSONObject()
                .put("date", "2030-01-01T10:00:00.000Z").put("roomid", channel.id).put("text", "Coffee is ready").put("type", "Text")));
        colleague.emit("sendmsgchatchannel", new org.json.JSONObject().put("msgid", "2").put("msg", new org.json.JSONObject()
                .put("date", "2030-01-01T10:01:00.000Z").put("roomid", channel.id).put("text", "Second pot too")));
        assertNotNull(waitFor(() -> state.channelMessages.getOrDefault(channel.id, java.util.List.of()).size() == 2 ? Boolean.TRUE : null));

        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), "Day desk") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertNotNull(waitFor(() -> {
            if (!(activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment)) {
                return null;
            }
            layOut(activity);
            return findText(top(activity), "Coffee is ready") != null ? findText(top(activity), "Second pot too") : null;
        }));
        // A message written while the channel is open shows there too.
        colleague.emit("sendmsgchatchannel", new org.json.JSONObject().put("msgid", "3").put("msg", new org.json.JSONObject()
                .put("date", "2030-01-01T10:02:00.000Z").put("roomid", channel.id).put("text", "Last cup").put("type", "Text")));
        assertNotNull(waitFor(() -> {
            layOut(activity);
            return findText(top(activity), "Last cup");
        }));
        colleague.disconnect();
    }

    private static void layOut(ExpertActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2400);
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
