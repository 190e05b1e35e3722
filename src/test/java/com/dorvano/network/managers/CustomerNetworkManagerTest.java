package com.dorvano.network.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.chat.requests.QueueTokenBlock;

import com.dorvano.client.MainLooperWait;
import com.dorvano.data.AssistanceEnterQueueData;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.StringPair;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.ImagesStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Image;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ServerState;

/**
 * The customer's network manager (the one CustomerCoreManager.getNetworkInterface() makes) against
 * the server stand-in: sign-in, sign-up, recovery, companies, queues and chat messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerNetworkManagerTest {

    private CustomerNetworkManager manager;

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    @Before
    public void connect() throws Exception {
        manager = new CustomerNetworkManager(URIs.getServerURI(), null);
        assertEquals("connected", await(done -> manager.connect(new Blocks.SimpleCompletion(() -> done.accept("connected"), done::accept))));
    }

    // Answers arrive on the socket's threads or the main looper: run the looper until one does. Its
    // clock moves on with the wait, as the managers' delayed polls (every 500 ms) follow it.
    static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        T value = MainLooperWait.waitForWithClock(check);
        if (value == null) {
            throw new AssertionError("No answer.");
        }
        return value;
    }

    static Object await(Consumer<Consumer<Object>> call) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(outcome::set);
        return waitFor(outcome::get);
    }

    private static <T> Blocks.Completion<T> completion(Consumer<Object> done) {
        return new Blocks.Completion<>(done::accept, done::accept);
    }

    // The socket layer wraps the server's refusal: the innermost error says why.
    static int rootCode(Error error) {
        while (error.getCause() instanceof Error) {
            error = (Error) error.getCause();
        }
        return error.getCode();
    }

    private Customer signIn(String userName, String password) throws InterruptedException {
        Customer customer = new Customer();
        customer.setUserName(userName);
        customer.setPassword(password);
        Object result = await(done -> manager.signIn(customer, null, completion(done)));
        assertTrue(String.valueOf(result), result instanceof Customer);
        // What the core managers do once signed in: requests that need a user may go out.
        manager.setUserConnected(true);
        return (Customer) result;
    }

    private static ServerState state() {
        return AppServer.get().getState();
    }

    @Test
    public void customerSignsInAndOut() throws Exception {
        // An account of its own: the demo customer may be signed in on other sockets.
        ServerState.Account account = state().addCustomer("carl@demo.test", "carl", "Carl", "Client");
        Customer customer = signIn("carl@demo.test", "carl");
        assertEquals(account.id, customer.getCode());
        assertEquals(account.webToken, customer.getWebToken());

        assertEquals("out", await(done -> manager.signOut(false, new Blocks.SimpleCompletion(() -> done.accept("out"), done::accept))));
        assertEquals(null, account.webToken);
    }

    @Test
    public void wrongPasswordGivesTheWrongPasswordError() throws Exception {
        Customer customer = new Customer();
        customer.setUserName("customer@demo.test");
        customer.setPassword("not-the-password");
        Error error = (Error) await(done -> manager.signIn(customer, null, completion(done)));
        assertEquals(ErrorCode.SIGN_IN_FAILED.getCode(), error.getCode());
        assertEquals(ErrorCode.WRONG_PASSWORD.getCode(), rootCode(error));
    }

    @Test
    public void signUpByEmailWaitsForValidationAndRecoveryIsRecorded() throws Exception {
        Object signedUp = await(done -> manager.signUpWithEmail("new@demo.test", "secret", "Nina", "New", null, completion(done)));
        assertTrue(((Customer) signedUp).isValidating());
        ServerState.Account account = state().findByUserName("new@demo.test");
        assertEquals("Nina", account.firstName);
        assertEquals(false, account.validated);

        manager.requestPasswordRecovery("customer@demo.test", null);
        waitFor(() -> state().passwordRecoveries.contains("customer@demo.test") ? Boolean.TRUE : null);
    }

    @Test
    public void companyIsFoundByItsCode() throws Exception {
        signIn("customer@demo.test", "customer");
        Company company = (Company) await(done -> manager.getCompany("DEMO", completion(done)));
        assertEquals("Demo Company", company.getName());
        Error unknown = (Error) await(done -> manager.getCompany("NOPE", completion(done)));
        assertEquals(ErrorCode.REQUEST_FAILED.getCode(), rootCode(unknown));
    }

    @Test
    public void companyQueuesAreListedAndJoiningOneGivesAQueueToken() throws Exception {
        Customer customer = signIn("customer@demo.test", "customer");
        AssistanceQueueListsData lists = (AssistanceQueueListsData) await(done -> manager.fetchCompanyQueueLists("DEMO", null, completion(done)));
        assertEquals("Support", lists.groups.get(0).name);
        assertEquals(2, lists.groups.size());

        String group = lists.groups.get(1).identifier;
        AssistanceEnterQueueData entered = (AssistanceEnterQueueData) await(done -> manager.enterCompanyQueue("DEMO", group, null, completion(done)));
        assertEquals("Demo Company", entered.getCompanyName());
        ServerState.QueueEntry entry = state().queue("DEMO").stream().filter(e -> e.customerId.equals(customer.getCode())).findFirst().get();
        assertEquals(group, entry.groupId);

        // The queue token, over HTTP, as CustomerCoreManager asks the app's customer network manager for it.
        app.chat.requests.CustomerNetworkManager http = new app.chat.requests.CustomerNetworkManager(URIs.getServerURI(), null);
        Object token = await(done -> http.getExecutor().execute(new QueueTokenBlock(customer.getCode(), customer.getWebToken(), "DEMO",
                completion(done), 0), done::accept));
        assertEquals(entry.token, token);
    }

    @Test
    public void textAndImageMessagesReachTheRoomAndTheImageComesBack() throws Exception {
        Customer customer = signIn("customer@demo.test", "customer");
        int before = state().roomMessages("DEMO", customer.getCode()).size();

        ChatRoomMutableMessage text = ChatRoomMutableMessage.newTextMessage("Hello");
        text.setParticipant(new StringPair("DEMO", customer.getCode()));
        Object sentText = await(done -> manager.sendChatRoomMessage(customer.getCode(), customer.getWebToken(), text, completion(done)));
        assertTrue(String.valueOf(sentText), sentText instanceof ChatRoomMessage);

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ChatRoomMutableMessage image = ChatRoomMutableMessage.newImageMessage(bitmap);
        image.setParticipant(new StringPair("DEMO", customer.getCode()));
        ImagesStore.saveImage(RuntimeEnvironment.getApplication(), bitmap, image.getClientId(), "chat");
        ChatRoomMessage sentImage = (ChatRoomMessage) await(done -> manager.sendChatRoomMessage(customer.getCode(), customer.getWebToken(), image, completion(done)));

        List<ServerState.Message> room = state().roomMessages("DEMO", customer.getCode());
        assertEquals(before + 2, room.size());
        assertEquals("Hello", room.get(before).text);
        assertEquals(room.get(before + 1).id, sentImage.getClientId());

        Image downloaded = (Image) await(done -> manager.downloadChatRoomImage(customer.getCode(), customer.getWebToken(), "DEMO", sentImage.getClientId(), completion(done)));
        assertEquals(40, downloaded.getImage().getWidth());
    }
}

