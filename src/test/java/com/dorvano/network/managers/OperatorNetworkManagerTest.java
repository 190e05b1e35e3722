package com.dorvano.network.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvano.data.AssistanceEnterQueueData;
import com.dorvano.data.AssistanceIncomingProtocolMessage;
import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessagesStatus;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.StringPair;
import com.dorvano.data.old.OldQueuedCustomer;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.ServerState;

/**
 * The expert and operator network manager (the one OperatorCoreManager makes) against the server
 * stand-in: sign-in and sign-out, events the server pushes to its delegate, chat rooms fetched
 * over HTTP, and the reconnection after a dropped connection.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorNetworkManagerTest {

    /** Last arguments of each delegate callback, by method name; kept here as the manager holds it weakly. */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private final OperatorNetworkManager.Delegate delegate = recorder(OperatorNetworkManager.Delegate.class);
    private final CustomerNetworkManager.Delegate customerDelegate = recorder(CustomerNetworkManager.Delegate.class);

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "delegate";
                }
                calls.put(method.getName(), args);
                // As the app's delegates do, acknowledge what is received.
                for (Object arg : args) {
                    if (arg instanceof Blocks.Block) {
                        ((Blocks.Block) arg).execute();
                    }
                }
                return null;
            }));
    }

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static ServerState state() {
        return AppServer.get().getState();
    }

    private static Object await(Consumer<Consumer<Object>> call) throws InterruptedException {
        return CustomerNetworkManagerTest.await(call);
    }

    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        return CustomerNetworkManagerTest.waitFor(check);
    }

    private static <T> Blocks.Completion<T> completion(Consumer<Object> done) {
        return new Blocks.Completion<>(done::accept, done::accept);
    }

    private OperatorNetworkManager connect() throws InterruptedException {
        OperatorNetworkManager manager = new OperatorNetworkManager(URIs.getServerURI(), delegate);
        assertEquals("connected", await(done -> manager.connect(new Blocks.SimpleCompletion(() -> done.accept("connected"), done::accept))));
        return manager;
    }

    private static Object signIn(OperatorNetworkManager manager, String userName, String password) throws InterruptedException {
        Expert expert = new Expert(userName);
        expert.password = password;
        Object result = await(done -> manager.signIn(expert, completion(done)));
        manager.setUserConnected(result instanceof Expert);
        return result;
    }

    private static Customer signInCustomer(CustomerNetworkManager manager, String userName, String password) throws InterruptedException {
        await(done -> manager.connect(new Blocks.SimpleCompletion(() -> done.accept("connected"), done::accept)));
        Customer who = new Customer();
        who.setUserName(userName);
        who.setPassword(password);
        Customer customer = (Customer) await(done -> manager.signIn(who, null, completion(done)));
        manager.setUserConnected(true);
        return customer;
    }

    @Test
    public void expertSignsInAndOut() throws Exception {
        OperatorNetworkManager manager = connect();
        ServerState.Account account = state().addStaff(ServerState.Role.EXPERT, "ed@demo.test", "ed", "Ed", "Expert", "DEMO");

        Expert expert = (Expert) signIn(manager, "ed@demo.test", "ed");
        assertEquals(account.webToken, expert.webToken);
        assertTrue(account.signedIn);

        assertEquals("out", await(done -> manager.signOut(false, new Blocks.SimpleCompletion(() -> done.accept("out"), done::accept))));
        assertEquals(false, account.signedIn);
    }

    @Test
    public void wrongPasswordGivesTheWrongPasswordError() throws Exception {
        Error error = (Error) signIn(connect(), "operator@demo.test", "not-the-password");
        assertEquals(ErrorCode.SIGN_IN_FAILED.getCode(), error.getCode());
        assertEquals(ErrorCode.WRONG_PASSWORD.getCode(), CustomerNetworkManagerTest.rootCode(error));
    }

    @Test
    public void operatorHearsOfTheQueueAndOfCustomerMessages() throws Exception {
        OperatorNetworkManager operatorManager = connect();
        Expert operator = (Expert) signIn(operatorManager, "operator@demo.test", "operator");
        CustomerNetworkManager customerManager = new CustomerNetworkManager(URIs.getServerURI(), null);
        await(done -> customerManager.connect(new Blocks.SimpleCompletion(() -> done.accept("connected"), done::accept)));
        Customer who = new Customer();
        who.setUserName("customer@demo.test");
        who.setPassword("customer");
        Customer customer = (Customer) await(done -> customerManager.signIn(who, null, completion(done)));
        customerManager.setUserConnected(true);

        calls.clear();
        assertTrue(await(done -> customerManager.enterCompanyQueue("DEMO", null, null, completion(done))) instanceof AssistanceEnterQueueData);
        @SuppressWarnings("unchecked")
        List<QueuedCustomer> queue = (List<QueuedCustomer>) waitFor(() -> calls.get("onCustomerQueueUpdated"))[1];
        // The screens read a queued customer through its old form.
        assertEquals(customer.getCode(), OldQueuedCustomer.newOldQueuedCustomerFromQueuedCustomer(queue.get(queue.size() - 1)).getUserName());

        ChatRoomMutableMessage text = ChatRoomMutableMessage.newTextMessage("Anyone there?");
        text.setParticipant(new StringPair("DEMO", customer.getCode()));
        await(done -> customerManager.sendChatRoomMessage(customer.getCode(), customer.getWebToken(), text, completion(done)));
        waitFor(() -> {
            Object[] received = calls.get("onChatRoomMessageReceived");
            return received != null && "Anyone there?".equals(((ChatRoomMessageReceivedData) received[1]).getChatMessage().getText()) ? received : null;
        });

        ChatRoomMessage[] room = (ChatRoomMessage[]) await(done -> operatorManager.fetchChatRoomMessages(operator.userName, operator.webToken,
                "DEMO", customer.getCode(), "Carla Customer", completion(done)));
        assertTrue("The room is empty.", room.length > 0);
        assertEquals("Anyone there?", room[room.length - 1].getText());
    }

    @Test
    public void managerReconnectsAfterTheConnectionDrops() throws Exception {
        OperatorNetworkManager manager = connect();
        AppServer.get().restart();

        // The old socket notices the drop at once; wait until it is back on the new listener.
        Thread.sleep(500);
        waitFor(() -> manager.getState() == ConnectionMachine.State.CONNECTED && manager.isSocketOpen() ? Boolean.TRUE : null);
        assertNotNull((Expert) signIn(manager, "expert@demo.test", "expert"));
    }

    @Test
    public void customerHearsTheOperatorsAssistanceRequest() throws Exception {
        OperatorNetworkManager operatorManager = connect();
        signIn(operatorManager, "operator@demo.test", "operator");
        state().addCustomer("cora@demo.test", "cora", "Cora", "Client");
        CustomerNetworkManager customerManager = new CustomerNetworkManager(URIs.getServerURI(), customerDelegate);
        Customer customer = signInCustomer(customerManager, "cora@demo.test", "cora");

        // As the operator's screen starts a call with the customer's code; the request reaches the
        // customer's listener with the operator who asks, whose name the answer is addressed to.
        operatorManager.startAssistance(customer.getCode(), null, new Blocks.Completion<>(result -> { }, error -> { }));
        AssistanceStartSessionData request = (AssistanceStartSessionData) waitFor(() -> calls.get("onAssistanceStartRequested"))[1];
        assertEquals(state().findByUserName("operator@demo.test").firstName, request.getPeer().getUserName());

        // Once the customer accepts, what the operator's call sends reaches the customer's listener, from the operator.
        assertEquals("accepted", await(done -> customerManager.sendAssistanceAccepted(request.getPeer().getUserName(), null,
                new Blocks.SimpleCompletion(() -> done.accept("accepted"), done::accept))));
        operatorManager.sendAssistanceProtocolMessage(new AssistanceOutgoingProtocolMessage(customer.getCode(),
                new JSONObject().put("type", "offer").put("sdp", "v=0")), () -> { });
        AssistanceIncomingProtocolMessage message = (AssistanceIncomingProtocolMessage) waitFor(() -> calls.get("onAssistanceMessageReceived"))[1];
        assertEquals(state().findByUserName("operator@demo.test").id, message.getSender());
        assertEquals("v=0", message.getContent().getString("sdp"));
    }

    @Test
    public void aMessageTheOperatorHasViewedIsNoLongerUnread() throws Exception {
        OperatorNetworkManager operatorManager = connect();
        Expert operator = (Expert) signIn(operatorManager, "operator@demo.test", "operator");
        state().addCustomer("dora@demo.test", "dora", "Dora", "Client");
        CustomerNetworkManager customerManager = new CustomerNetworkManager(URIs.getServerURI(), customerDelegate);
        Customer customer = signInCustomer(customerManager, "dora@demo.test", "dora");
        ChatRoomMutableMessage text = ChatRoomMutableMessage.newTextMessage("Hello?");
        text.setParticipant(new StringPair("DEMO", customer.getCode()));
        await(done -> customerManager.sendChatRoomMessage(customer.getCode(), customer.getWebToken(), text, completion(done)));
        int unread = ((MessagesStatus) await(done -> operatorManager.fetchChatRoomsStatus(operator.userName, operator.webToken, completion(done)))).getNumMsgs();

        // The operator's room shows the message and reports it viewed, with the status the client names.
        ChatRoomMessage[] room = (ChatRoomMessage[]) await(done -> operatorManager.fetchChatRoomMessages(operator.userName, operator.webToken,
                "DEMO", customer.getCode(), "Dora Client", completion(done)));
        ChatRoomMutableMessage viewed = room[room.length - 1].mutableCopy();
        viewed.setState(MessageStatus.VIEWED);
        assertEquals("updated", await(done -> operatorManager.sendChatRoomMessageUpdate(viewed, new Blocks.SimpleCompletion(() -> done.accept("updated"), done::accept))));
        MessagesStatus status = (MessagesStatus) await(done -> operatorManager.fetchChatRoomsStatus(operator.userName, operator.webToken, completion(done)));
        assertEquals(unread - 1, (int) status.getNumMsgs());

        // The customer hears that the operator has viewed the message.
        ChatRoomMessageUpdate update = (ChatRoomMessageUpdate) waitFor(() -> calls.get("onChatRoomMessageUpdated"))[1];
        assertEquals(viewed.getClientId(), update.getChatMessageID());
        assertEquals(MessageStatus.VIEWED, update.getStatus());
    }

    @Test
    public void savedTranslationSettingsOfARoomReachTheListenerAndLoadBack() throws Exception {
        OperatorNetworkManager manager = connect();
        signIn(manager, "operator@demo.test", "operator");
        String room = state().findByUserName("customer@demo.test").id;
        CountryLanguage french = CountryLanguage.newFromCountryLanguageString("fr_FR");

        ChatRoomTranslationSettings saved = (ChatRoomTranslationSettings) await(done -> manager.saveChatRoomTranslationSettings(room,
                CountryLanguage.newFromCountryLanguageString("en_US"), french, completion(done)));
        assertTrue(saved.isTranslationEnabled());
        assertEquals(french, saved.getCustomerLanguage());
        ChatRoomTranslationSettings heard = (ChatRoomTranslationSettings) waitFor(() -> calls.get("onChatRoomTranslationSettingsUpdated"))[1];
        assertEquals(french, heard.getCustomerLanguage());

        ChatRoomTranslationSettings loaded = (ChatRoomTranslationSettings) await(done -> manager.loadChatRoomTranslationSettings(room, completion(done)));
        assertEquals(french, loaded.getCustomerLanguage());
    }
}
