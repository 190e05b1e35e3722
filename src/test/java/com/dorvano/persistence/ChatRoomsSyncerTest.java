package com.dorvano.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dorvano.data.old.OldChatMessage;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsSyncerTest {

    /** What the network layer is handed: it answers as the server does, with its own identifier. */
    private final List<String> sent = new ArrayList<>();
    private final List<OldChatMessage.State> statesSent = new ArrayList<>();
    private final ChatRoomsSyncer.Delegate delegate = new ChatRoomsSyncer.Delegate() {
        @Override
        public void onChatRoomsSyncerSendChatMessage(String keyTag, OldChatMessage message, Blocks.Completion<OldChatMessage> completion) {
            sent.add(message.getUniqueID());
            completion.executeWithResult(new OldChatMessage("server-" + sent.size(), message.getDataType(), message.getData(),
                    message.getRecipient(), message.getSender(), message.getDate(), message.getCompanyCode(),
                    message.getUserCode(), OldChatMessage.State.SERVER));
        }

        @Override
        public void onChatRoomsSyncerSendChatMessageState(OldChatMessage message, Blocks.SimpleCompletion completion) {
            statesSent.add(message.getState());
            completion.succeed(false);
        }
    };

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; (i < 200) && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void tearDown() {
        ChatRoomsSyncer.stop();
    }

    @Test
    public void unsentImageMovesToTheServerIdentifierAndAStateChangeIsSentOnceStored() throws Exception {
        Robolectric.setupContentProvider(Database.class, "com.dorvano.client.providers.persistence");
        ChatRoomsSyncer.setDelegate(delegate);
        ChatRoomsSyncer.start();

        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImagesStore.saveImage(AppContext.getContext(), image, "local-1", "chat");
        ChatRoomsStore.insertMessage(new OldChatMessage("local-1", OldChatMessage.Type.IMAGE, new byte[] { 1 },
                null, null, new Date(), "C1", "K1"));
        // Read at once: the unsent rows read before the insert and the last rows read after it
        // would show no unsent message while it is still unsent.
        await(() -> ChatRoomsStore.loadLastMessages(5).stream().anyMatch(message -> message.getState() == OldChatMessage.State.SERVER));

        assertEquals(List.of("local-1"), sent);
        OldChatMessage stored = ChatRoomsStore.loadLastMessages(5).get(0);
        assertEquals(1, ChatRoomsStore.loadLastMessages(5).size());
        assertEquals("server-1", stored.getUniqueID());
        assertEquals(OldChatMessage.State.SERVER, stored.getState());
        assertEquals(2, ImagesStore.loadImage(AppContext.getContext(), "server-1", "chat").getWidth());

        // The message is seen: the stored row is updated, and the syncer, told by the store, sends
        // the new state and clears the row's flag.
        stored.setState(OldChatMessage.State.VIEWED);
        stored.setShouldUpdateStateOnServer(true);
        ChatRoomsStore.insertMessage(stored);
        await(() -> !statesSent.isEmpty() && ChatRoomsStore.loadMessagesWithUpdatedState().isEmpty()
                && (ChatRoomsStore.loadLastMessages(5).get(0).getState() == OldChatMessage.State.VIEWED));
        assertEquals(List.of(OldChatMessage.State.VIEWED), statesSent);
        assertFalse(ChatRoomsStore.loadLastMessages(5).get(0).getShouldUpdateStateOnServer());
    }
}
