/*
 * Base for a client connection to one server URI. The constructor gets a socket controller, an
 * executor and an HTTP controller from the subclass and registers itself as an observer on the
 * socket and on its handler. Most public operations wrap their work in a block and pass it to the
 * executor with a failure block, often a CompletionFailureBlock over the same completion, so
 * failures reach the caller. Socket events arrive at onEvent, which decodes the payload and queues
 * a task per event type. The static helpers take the manager as an argument so blocks running
 * inside the executor can reach its socket and ConnectionManager.
 */
package app.chat.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CompletionFailureBlock;
import com.dorvano.core.managers.AssistanceNotifyBlock;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.AssistanceStartSession;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.BaseFrontEndController;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.ConnectionListener;
import com.dorvano.network.socket.ConnectionNotifier;
import com.dorvano.network.socket.NamedEntry;
import com.dorvano.network.socket.SendMessageBlock;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketListener2;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketResult;
import com.dorvano.network.utilities.ConnectionDelegate;
import com.dorvano.network.utilities.ConnectionManager;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.persistence.PersistenceTask;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.shapes.MultiAction;
import agreements.Agreement;
import cameracontrol.TaggedCallback;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.bridge.FlagOption;
import utils.BackgroundExecutor;

public abstract class NetworkManager
extends AudioComponent
implements ConnectionDelegate,
NamedEntry,
ConnectionListener,
SocketListener2 {
    private static final String TAG = "NetworkManager";
    /**
     * Built with this manager as its delegate. It holds the connect and disconnect state read by
     * getConnectionState, disconnectIfConnected and the connect and disconnect helpers.
     */
    private final ConnectionManager connectionState;
    /**
     * Held weakly, so the manager does not keep the lifecycle object reachable; getListener casts
     * whatever unwrapObject returns to NetworkListener.
     */
    private final WeakReference<NetworkListener> listener;
    /**
     * Runs the blocks queued by nearly every operation and event here.
     */
    private final Executor<NetworkManager> executor;
    private final BaseFrontEndController httpClient;
    private final Uri serverUri;
    private final BaseSocketController socket;

    /**
     * The abstract create methods run during this constructor, before any subclass constructor
     * body, so subclass fields they read are still unset. The socket controller is created and
     * given this as its controller before the other fields are assigned.
     */
    public NetworkManager(Uri uri, AppLifecycleManager appLifecycleManager) {
        BaseSocketController baseSocketController = this.createSocket(uri);
        baseSocketController.setController(this);
        this.connectionState = new ConnectionManager(this);
        // The AppLifecycleManager is stored as the listener, and getListener later casts it to
        // NetworkListener.
        this.listener = Utilities.weakWrapObject(appLifecycleManager);
        this.executor = this.createExecutor();
        this.httpClient = this.createHttpClient(uri);
        this.serverUri = uri;
        this.socket = baseSocketController;
        // Registers this object on both the socket and its handler; finalize removes both
        // registrations.
        this.socket.addObserver(this);
        this.socket.getHandler().addObserver(this);
    }

    /**
     * If the socket reports connected, the completion goes through disconnectDelayed, which runs
     * it at once unless the socket is still connecting. Otherwise the socket holds the completion
     * until it runs it.
     */
    public static void connectIfNeeded(Blocks.SimpleCompletion simpleCompletion, NetworkManager networkManager) {
        BaseSocketController baseSocketController = networkManager.socket;
        if (baseSocketController.isConnected()) {
            networkManager.disconnectDelayed(simpleCompletion);
            return;
        }
        baseSocketController.enqueueCompletion(simpleCompletion);
    }

    public static void shutdownSocket(Blocks.SimpleCompletion simpleCompletion, NetworkManager networkManager) {
        BaseSocketController baseSocketController = networkManager.socket;
        // Fails fast on a null completion before anything is closed.
        Objects.requireNonNull(simpleCompletion);
        baseSocketController.closeSocket(new ActivityCallbackBlock(6, simpleCompletion));
    }

    /**
     * Reports a failure to the connection state only when the flag is true and the socket is
     * connected; every other combination does nothing.
     */
    public static void refreshConnectionState(boolean bl, BaseSocketController socket, NetworkManager manager) {
        if (bl && socket.isConnected()) {
            manager.connectionState.reportFailure();
        }
    }

    /**
     * Unlike connectIfNeeded, this always hands the completion to the socket without checking the
     * connection.
     */
    public static void reconnectSocket(Blocks.SimpleCompletion simpleCompletion, NetworkManager networkManager) {
        BaseSocketController baseSocketController = networkManager.socket;
        baseSocketController.enqueueCompletion(simpleCompletion);
    }

    /**
     * Disconnects without a completion only when the flag is false and the state is exactly
     * CONNECTED. Connecting or disconnected states are left alone.
     */
    public static void disconnectIfConnected(boolean bl, NetworkManager networkManager) {
        if (!bl) {
            ConnectionManager connectionManager = networkManager.connectionState;
            ConnectionMachine.State state = connectionManager.getConnectionStatus();
            ConnectionMachine.State state2 = ConnectionMachine.State.CONNECTED;
            if (state == state2) {
                connectionManager.disconnectAsync(null);
            }
        }
    }

    /**
     * On success, TaskBlock 26 runs with the action block; on failure, the tagged callback runs.
     */
    public static void disconnectSocket(LogTagSupplier logTag, ActionBlock actionBlock, TaggedCallback failureCallback, NetworkManager manager) {
        manager.connectionState.disconnectAsync(new Blocks.SimpleCompletion(new TaskBlock(logTag, 26, actionBlock), failureCallback));
    }

    /**
     * On success, ServerStateBlock mode 1 logs "Connected to the server." and completes the
     * caller; on failure, the given block runs.
     */
    public static void connectSocket(LogTagSupplier logTag, Blocks.SimpleCompletion completion, ConnectFailureBlock failureBlock, NetworkManager manager) {
        manager.connectionState.connectAsync(new Blocks.SimpleCompletion(new ServerStateBlock(logTag, completion, 1), failureBlock));
    }

    public final void addStateListener(ConnectionDelegate observer) {
        this.connectionState.addListener(observer);
    }

    /**
     * The same ConnectFailureBlock goes to the executor and into the queued block, so a failure
     * before the block runs and a failure inside it are logged the same way.
     */
    public final void connect(Blocks.SimpleCompletion simpleCompletion) {
        LogTagSupplier logTagSupplier = this.getLogTag();
        Logger2.info(logTagSupplier, "Connecting to the server.");
        ConnectFailureBlock connectFailureBlock = new ConnectFailureBlock(logTagSupplier, simpleCompletion, 1);
        Executor executor = this.executor;
        com.google.firebase.messaging.m_2 block = new com.google.firebase.messaging.m_2(8, logTagSupplier, simpleCompletion, connectFailureBlock);
        executor.execute(block, connectFailureBlock);
    }

    /**
     * Like connect, one TaggedCallback serves both as the executor's failure handler and as an
     * argument to the queued block.
     */
    public final void signInUser(ActionBlock actionBlock) {
        LogTagSupplier logTagSupplier = this.getLogTag();
        Executor executor = this.executor;
        TaggedCallback taggedCallback = new TaggedCallback(logTagSupplier, 14, actionBlock);
        com.google.firebase.messaging.m_2 block = new com.google.firebase.messaging.m_2(7, logTagSupplier, actionBlock, taggedCallback);
        executor.execute(block, taggedCallback);
    }

    public final NetworkListener getListener() {
        return (NetworkListener)Utilities.unwrapObject(this.listener);
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    public final BaseFrontEndController getHttpController() {
        return this.httpClient;
    }

    public final Uri getServerUri() {
        return this.serverUri;
    }

    public final BaseSocketController getHandler() {
        return this.socket;
    }

    public final ConnectionMachine.State getConnectionState() {
        return this.connectionState.getConnectionStatus();
    }

    /**
     * Connect, disconnect and reconnect share this shape and differ only in the CompletionCallback
     * code (18, 17 and 16). requireNonNull rejects a null completion before anything is queued.
     */
    public final void connectService(Blocks.SimpleCompletion simpleCompletion) {
        Logger2.debug(this, "Service connecting.");
        Executor executor = this.executor;
        CompletionCallback completionCallback = new CompletionCallback(simpleCompletion, 18);
        Objects.requireNonNull(simpleCompletion);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(completionCallback, failureBlock);
    }

    public final void disconnectService(Blocks.SimpleCompletion simpleCompletion) {
        Logger2.debug(this, "Service disconnecting.");
        Executor executor = this.executor;
        CompletionCallback completionCallback = new CompletionCallback(simpleCompletion, 17);
        Objects.requireNonNull(simpleCompletion);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(completionCallback, failureBlock);
    }

    public final void reconnectService(Blocks.SimpleCompletion simpleCompletion) {
        Logger2.debug(this, "Service reconnecting.");
        Executor executor = this.executor;
        CompletionCallback completionCallback = new CompletionCallback(simpleCompletion, 16);
        Objects.requireNonNull(simpleCompletion);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(completionCallback, failureBlock);
    }

    /**
     * The failure path wraps the same block that the success path receives, so that block runs
     * either way.
     */
    public final void registerPushToken(String string, Blocks.Block block) {
        Executor executor = this.executor;
        TaggedCallback taggedCallback = new TaggedCallback(string, 16, block);
        executor.execute(taggedCallback, Blocks.wrapInFailureBlock(block));
    }

    public final void removeStateListener(ConnectionDelegate observer) {
        this.connectionState.removeListener(observer);
    }

    public final void executeWithActivity(String string, ActivityCallbackBlock activityCallbackBlock) {
        Executor executor = this.executor;
        TaggedCallback taggedCallback = new TaggedCallback(string, 15, activityCallbackBlock);
        executor.execute(taggedCallback, Blocks.wrapInFailureBlock(activityCallbackBlock));
    }

    /**
     * Queued with no failure block.
     */
    public final void updateCredentials(String string) {
        Executor executor = this.executor;
        PersistenceTask persistenceTask = new PersistenceTask(string, 12);
        executor.execute(persistenceTask, null);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one completes at once with a
     * MISSING_DATA error and nothing is queued.
     */
    public final void requestExpertAssistance(String string, Agreement agreement, boolean bl, Blocks.SimpleCompletion simpleCompletion) {
        if (TextUtils.isEmpty((CharSequence)string)) {
            com.jackfelle.jfkit.data.Error error = ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert email.", null);
            simpleCompletion.executeWithError(error, true);
            return;
        }
        Executor executor = this.executor;
        TaskDispatcher assistanceBlock = new TaskDispatcher(string, agreement, bl, simpleCompletion, 7);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(assistanceBlock, failureBlock);
    }

    /**
     * Uses the same empty-email check as requestExpertAssistance before queuing the notify block.
     */
    public final void sendExpertInvite(String string, Blocks.SimpleCompletion simpleCompletion) {
        if (TextUtils.isEmpty((CharSequence)string)) {
            com.jackfelle.jfkit.data.Error error = ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert email.", null);
            simpleCompletion.executeWithError(error, true);
            return;
        }
        Executor executor = this.executor;
        AssistanceNotifyBlock expertEmailBlock = new AssistanceNotifyBlock(string, simpleCompletion, 2);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(expertEmailBlock, failureBlock);
    }

    /**
     * Queued with no failure block.
     */
    public final void postSocketEvent(AssistanceOutgoingMessage assistanceOutgoingMessage) {
        Executor executor = this.executor;
        SendMessageBlock sendMessageBlock = new SendMessageBlock(assistanceOutgoingMessage);
        executor.execute(sendMessageBlock, null);
    }

    public final void saveSettings(ChatRoomMessage chatRoomMessage, Blocks.SimpleCompletion simpleCompletion) {
        Executor executor = this.executor;
        TaggedCallback taggedCallback = new TaggedCallback(chatRoomMessage, 17, simpleCompletion);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(taggedCallback, failureBlock);
    }

    /** The expert's sign-out (SignOutBlock): the server is told, the flag keeping push notifications on. */
    public final void setAssistanceEnabled(boolean bl, Blocks.SimpleCompletion simpleCompletion) {
        // The failure block covers errors that reach the executor; errors from emitSignOut itself
        // are left to the completion it is given.
        Executor executor = this.executor;
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        // The lambda casts the executor's argument to NetworkManager and uses the subclass's
        // socket client, so the executor must supply a NetworkManager.
        executor.execute(manager -> ((NetworkManager) manager).getSocketClient().emitSignOut(bl, simpleCompletion), failureBlock);
    }

    public final void setOnlineStatus(boolean bl, Blocks.SimpleCompletion simpleCompletion) {
        Executor executor = this.executor;
        MultiAction multiAction = new MultiAction(bl, simpleCompletion);
        CompletionFailureBlock failureBlock = new CompletionFailureBlock(simpleCompletion, 1);
        executor.execute(multiAction, failureBlock);
    }

    /**
     * Called by the socket controller; the change is handled later on the executor instead of
     * inside this callback.
     */
    @Override
    public final void onConnectionChanged(BaseSocketController baseSocketController, boolean bl) {
        Executor executor = this.executor;
        ConnectionNotifier connectionNotifier = new ConnectionNotifier(bl, baseSocketController);
        executor.execute(connectionNotifier, null);
    }

    /**
     * A socket that is not connecting, whether it is connected or idle, completes the caller at
     * once with no error.
     */
    public final void disconnectDelayed(Blocks.SimpleCompletion simpleCompletion) {
        if (!this.socket.isConnecting()) {
            simpleCompletion.execute(false);
            return;
        }
        // While the socket is still connecting, retry after 500 ms.
        Executor<NetworkManager> executor = this.executor;
        com.google.firebase.messaging.n_2 task = new com.google.firebase.messaging.n_2(executor, 6, simpleCompletion);
        // The delay runs on BackgroundExecutor, not on the manager's executor.
        BackgroundExecutor.schedule(task, 500L);
    }

    /**
     * The observer registrations made in the constructor are removed only here. They stay in place
     * until the garbage collector finalizes this object.
     */
    @Override
    public final void finalize() throws Throwable {
        BaseSocketController baseSocketController = this.socket;
        baseSocketController.getHandler().removeObserver(this);
        baseSocketController.removeObserver(this);
        super.finalize();
    }

    /**
     * Every payload is decoded with getDataAs. Each branch except translation settings drops the
     * event when decoding returns null, and event types not listed here are ignored.
     */
    @Override
    public void onEvent(SocketManager socketManager, SocketEvent socketMessageType, SocketResult from) {
        if (socketMessageType == SocketEvent.ASSISTANCE_MESSAGE_RECEIVED) {
            String messageId = from.getMsgId();
            AssistanceMessage assistanceIncomingMessage = (AssistanceMessage)from.getDataAs(AssistanceMessage.class);
            if (assistanceIncomingMessage != null) {
                Executor executor = this.executor;
                TaggedCallback taggedCallback = new TaggedCallback(messageId, 18, assistanceIncomingMessage);
                executor.execute(taggedCallback, null);
            }
        } else if (socketMessageType == SocketEvent.ASSISTANCE_START_REQUESTED) {
            AssistanceStartSession assistanceStartSession = (AssistanceStartSession)from.getDataAs(AssistanceStartSession.class);
            if (assistanceStartSession != null) {
                Executor executor = this.executor;
                TaskService taskService = new TaskService(4, assistanceStartSession);
                executor.execute(taskService, null);
            }
        } else if (socketMessageType == SocketEvent.ASSISTANCE_STARTED) {
            AssistanceStarted assistanceStarted = (AssistanceStarted)from.getDataAs(AssistanceStarted.class);
            // A decoded start event that is not marked active is dropped as well.
            if (assistanceStarted != null && assistanceStarted.active) {
                Executor executor = this.executor;
                TaskService taskService = new TaskService(3, assistanceStarted);
                executor.execute(taskService, null);
            }
        } else if (socketMessageType == SocketEvent.CHAT_ROOM_MESSAGE_RECEIVED) {
            String messageId = from.getMsgId();
            ChatRoomMessage2 chatRoomMessage = (ChatRoomMessage2)from.getDataAs(ChatRoomMessage2.class);
            if (chatRoomMessage != null) {
                Executor<NetworkManager> executor = this.executor;
                // Chat message and message-update tasks carry the message ID and the executor
                // along with the payload.
                com.google.firebase.messaging.m_2 block = new com.google.firebase.messaging.m_2(6, chatRoomMessage, messageId, executor);
                executor.execute(block, null);
            }
        } else if (socketMessageType == SocketEvent.CHAT_ROOM_MESSAGE_UPDATED) {
            String messageId = from.getMsgId();
            NamedValue namedValue = (NamedValue)from.getDataAs(NamedValue.class);
            if (namedValue != null) {
                Executor<NetworkManager> executor = this.executor;
                com.google.firebase.messaging.m_2 block = new com.google.firebase.messaging.m_2(5, namedValue, messageId, executor);
                executor.execute(block, null);
            }
        } else if (socketMessageType == SocketEvent.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED) {
            // This branch does not check for null, so a settings payload that fails to decode is
            // still queued.
            TranslationSettings translationSettings = (TranslationSettings)from.getDataAs(TranslationSettings.class);
            Executor executor = this.executor;
            TaskService taskService = new TaskService(5, translationSettings);
            executor.execute(taskService, null);
        } else if (socketMessageType == SocketEvent.KICKED) {
            Executor executor = this.executor;
            CustomerPermissionBlock customerPermissionBlock = new CustomerPermissionBlock(1);
            executor.execute(customerPermissionBlock, null);
        }
    }

    /**
     * Queued on the executor as FlagOption 22 carrying the flag.
     */
    @Override
    public final void onStateChanged(boolean bl) {
        Executor executor = this.executor;
        FlagOption flagOption = new FlagOption(bl, 22);
        executor.execute(flagOption, null);
    }

    /**
     * Queued blocks call this to reach the socket for a customer or expert request.
     */
    public abstract SocketEmitter getSocketClient();

    public abstract String getManagerName();

    public abstract Executor createExecutor();

    public abstract BaseFrontEndController createHttpClient(Uri uri);

    /**
     * Called first in the constructor, before the other fields exist.
     */
    public abstract BaseSocketController createSocket(Uri uri);
}
