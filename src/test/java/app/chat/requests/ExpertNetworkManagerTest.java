package app.chat.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvano.client.MainLooperWait;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requests.QuoteFetchTask;
import server.AppServer;
import server.ServerState;

/**
 * The expert's network manager (the one ExpertCoreManager makes) against the server stand-in: a
 * text the expert sent, fetched again over HTTP as a quote is.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertNetworkManagerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        T value = MainLooperWait.waitForWithClock(check);
        if (value == null) {
            throw new AssertionError("No answer.");
        }
        return value;
    }

    private static Object await(java.util.function.Consumer<Blocks.Completion<Object>> call) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new Blocks.Completion<>(outcome::set, outcome::set));
        return waitFor(outcome::get);
    }

    @Test
    public void theExpertsOwnTextComesBackAsOutgoing() throws Exception {
        ExpertCoreManager core = ExpertCoreManager.getInstance();
        Expert who = new Expert("expert@demo.test");
        who.password = "expert";
        Expert expert = (Expert) await(done -> core.loginExpert(who, done));
        ExpertNetworkManager manager = (ExpertNetworkManager) core.getNetworkManager();
        ServerState.Account customer = AppServer.get().getState().addCustomer("erin@demo.test", "erin", "Erin", "Client");

        ChatRoomMutableMessage text = ChatRoomMutableMessage.newTextMessage("On my way.");
        text.setParticipant(new StringPair("DEMO", customer.id));
        Object sent = await(done -> manager.sendChatRoomMessage(expert.userName, expert.webToken, text, done));
        assertTrue(String.valueOf(sent), sent instanceof ChatRoomMessage);

        ChatRoomMessage[] quoted = (ChatRoomMessage[]) await(done -> manager.getExecutor().execute(new QuoteFetchTask(expert.userName,
                expert.webToken, "DEMO", customer.id, ((ChatRoomMessage) sent).getClientId(), false, done, 0), done::executeWithError));
        assertEquals("On my way.", quoted[0].getText());
        assertEquals(ChatDirection.OUTGOING, quoted[0].getDirection());
    }
}
