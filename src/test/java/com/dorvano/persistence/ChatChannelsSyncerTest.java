package com.dorvano.persistence;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.network.utilities.URIs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ChatChannelsSyncerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }


    private static View findText(View view, String text) {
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

    /** The rows of the channel as the store reads them back. */
    private static List<ChatMessage> rows(String channelId) {
        List<ChatMessage> rows = new CopyOnWriteArrayList<>();
        CountDownLatch loaded = new CountDownLatch(1);
        ChatChannelsStore.loadMessages(0, messages -> {
            rows.addAll(messages);
            loaded.countDown();
        }, channelId, true, false);
        try {
            loaded.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return rows;
    }

    /** Signs the expert in as the sign-in screen does and opens the channel from the channel list. */
    private static ExpertChatChannelFragment openChannel(ServerState.Channel channel) throws InterruptedException {
        Intent intent = new Intent().putExtra("operator_username", "expert@demo.test").putExtra("operator_psw", "expert");
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();
        Intent started = waitFor(() -> shadowOf(signIn).getNextStartedActivity());
        assertNotNull(started);
        ExpertActivity activity = Robolectric.buildActivity(ExpertActivity.class, started).setup().get();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> findText(activity.fragmentStack.getTopFragment().getView(), channel.name));
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment
                ? (ExpertChatChannelFragment) activity.fragmentStack.getTopFragment() : null);
    }

    @Test
    public void sentTextMessageIsStoredThenMovedToTheServerIdentifier() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Ops room", "", false, "expert@demo.test");
        ExpertChatChannelFragment fragment = openChannel(channel);
        assertNotNull(fragment);

        ((EditText) fragment.getView().findViewById(R.id.text_view)).setText("Pump 3 is back online");
        fragment.getView().findViewById(R.id.send_button).performClick();

        ServerState.Message sent = waitFor(() -> state.channelMessages.getOrDefault(channel.id, new ArrayList<>())
                .stream().findFirst().orElse(null));
        assertNotNull(sent);
        assertEquals("Pump 3 is back online", sent.text);
        // The channel's one row now stands under the server's identifier (the store reads back on its own queue).
        ChatMessage row = waitFor(() -> {
            List<ChatMessage> rows = rows(channel.id);
            return rows.size() == 1 && sent.id.equals(rows.get(0).getUniqueId()) ? rows.get(0) : null;
        });
        assertNotNull(row);
        assertEquals("Pump 3 is back online", row.getText());
        assertEquals(MessageStatus.DOUBLE_VIEWED, row.getState());
    }

    @Test
    public void pictureFromTheLibraryIsStoredThenUploadedUnderTheServerIdentifier() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Yard", "", false, "expert@demo.test");
        ExpertChatChannelFragment fragment = openChannel(channel);
        assertNotNull(fragment);
        File picture = new File(fragment.requireContext().getCacheDir(), "yard.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The picture button offers the camera and the photo library; the library hands back the picture.
        fragment.getView().findViewById(R.id.picture_button).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Activity activity = fragment.requireActivity();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ServerState.Message sent = waitFor(() -> state.channelMessages.getOrDefault(channel.id, new ArrayList<>())
                .stream().findFirst().orElse(null));
        assertNotNull(sent);
        assertNotNull(state.images.get(sent.imageId));
        // The channel's one row now stands under the server's identifier (the store reads back on its own queue).
        ChatMessage row = waitFor(() -> {
            List<ChatMessage> rows = rows(channel.id);
            return rows.size() == 1 && sent.id.equals(rows.get(0).getUniqueId()) ? rows.get(0) : null;
        });
        assertNotNull(row);
        assertEquals(MessageType.IMAGE, row.getType());
        // The picture file moved with the row: the full image is read under the server identifier.
        assertEquals(8, row.getImage().getImage().getWidth());
        assertEquals(8, row.getImage().getThumbnail().getWidth());
    }
}
