package com.dorvano.core.managers;

import android.app.Activity;
import android.net.Uri;

import api.ExecutorState;
import app.chat.requests.NetworkListener;
import app.chat.requests.NetworkManager;
import app.chat.requests.StringPersistTask;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.runtime.TaskRunnable;
import agreements.Agreement;
import utils.BackgroundExecutor;

import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.utilities.DefaultUtility;
import app.rtc.core.RtcClient;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceStartSession;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.utilities.URIs;
import com.dorvano.roots.AudioComponent;
import com.dorvano.assistance.speech.TaskBlock;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * Base of the customer and expert core managers. It owns the network manager built for the current
 * server host, an executor that runs blocks with the manager, the observers of the session, the
 * session callbacks of the screen in front (held weakly) and the signed-in, online, loading and
 * shut-down flags.
 */
public abstract class AppLifecycleManager extends AudioComponent implements NetworkListener {

    /**
     * Whether the multimedia features of the last accepted privacy agreement were accepted. Set when
     * the assistance is accepted and copied into the AssistanceStarted data when it starts.
     */
    public boolean multimediaAccepted;

    private final ExpertObserver backgroundStateObserver;
    private final ConnectionState connectionState;
    private final Executor executor;
    private final Observers observers;
    private NetworkManager networkManager;
    private ChannelMarker rtcClient;
    private final List<AssistanceMessage> heldMessages = new ArrayList<>();
    private WeakReference<SessionCallbacks> sessionCallbacks;
    // The push service holds its observers weakly: the manager keeps the one it registers.
    private WeakSessionCallback pushTokenObserver;
    private boolean loading;
    private boolean online = true;
    private boolean shutDown;
    private boolean signedIn;

    /**
     * The factories run from this constructor, before the subclass fields are initialized.
     */
    protected AppLifecycleManager() {
        this.executor = createExecutor();
        this.observers = createObservers();
        this.connectionState = createConnectionState();
        this.backgroundStateObserver = createActionCompletion();
        this.networkManager = createNetworkManager(getServerUri());
        DefaultUtility.getInstance().register(this.backgroundStateObserver);
    }

    // Factories and the hooks of the subclasses.

    public abstract ExpertObserver createActionCompletion();

    public abstract Executor createExecutor();

    public abstract NetworkManager createNetworkManager(Uri uri);

    public abstract ConnectionState createConnectionState();

    public abstract Observers createObservers();

    public abstract ExecutorState getExecutorState();

    public abstract String getManagerName();

    public abstract void onChatRoomMessage(NetworkManager manager, ChatRoomMessage2 message, StringPersistTask task);

    public abstract void onNamedValue(NetworkManager manager, NamedValue namedValue, StringPersistTask task);

    public abstract void onTranslationSettings(NetworkManager manager, TranslationSettings settings);

    /**
     * The signed-in user changed: the socket is enabled only while there is a user.
     */
    public abstract void onUserChanged();

    /**
     * Marks the manager signed in when it holds a user.
     */
    public abstract void onCallStarted();

    /**
     * Signs the current user in again after the connection came back.
     */
    public abstract void onCallEnded();

    /**
     * Reloads the data of the signed-in user from the service.
     */
    public abstract void sync(Blocks.SimpleCompletion completion);

    // Static helpers, run on the manager's executor by the router blocks.

    public static Uri getServerUri() {
        return URIs.getServerURI();
    }

    /**
     * The web expert page lives on the server host.
     */
    public static Uri getPageUri() {
        return getServerUri();
    }

    /**
     * Gives the block to the session callbacks of the screen in front, if one is set.
     */
    public static void notifyObservers(AppLifecycleManager manager, Observers.NotificationBlock block) {
        SessionCallbacks callbacks = manager.getSessionCallbacks();
        if (callbacks != null) {
            block.a_5(callbacks);
        }
    }

    public static void refresh(AppLifecycleManager manager) {
        if (manager.isSignedIn()) {
            manager.onCallEnded();
        }
    }

    /**
     * Signs the user out on the service, then shuts the connection down.
     */
    public static void cleanUp(Blocks.SimpleCompletion completion, AppLifecycleManager manager) {
        manager.newSignOutBlock(completion, false, false).a_5(manager);
    }

    /**
     * Forgets the user without telling the service, then shuts the connection down.
     */
    public static void reset(Blocks.SimpleCompletion completion, AppLifecycleManager manager) {
        manager.newSignOutBlock(completion, true, false).a_5(manager);
    }

    /**
     * Connects if needed, then asks the service for a password recovery of the given email.
     */
    public static void performWithIdentifier(String identifier, Blocks.SimpleCompletion completion, AppLifecycleManager manager) {
        Executor executor = manager.getExecutor();
        manager.connect(new Blocks.SimpleCompletion(
                () -> executor.execute(new AssistanceNotifyBlock(identifier, completion, 0), new CompletionFailureBlock(completion, 1)),
                completion::executeWithError));
    }

    /**
     * Accepts the assistance at once when it carries no privacy agreement. Otherwise the session
     * callbacks of the screen in front present the agreement, then accept or deny it.
     */
    public static void startSession(NetworkManager networkManager, String operatorName, AssistanceStartSession data, AppLifecycleManager manager) {
        LogTagSupplier logTag = manager.getLogTag();
        Executor executor = manager.getExecutor();
        ChatChannelBlock acceptBlock = new ChatChannelBlock(executor, networkManager, operatorName, logTag, 1);
        Agreement privacy = data.initiator;
        if (privacy == null) {
            acceptBlock.a_5(null);
            return;
        }
        ServiceBlock denyBlock = new ServiceBlock(executor, networkManager, operatorName, logTag);
        BackgroundExecutor.execute(new TaskRunnable(manager, 27, new ChatChannelBlock(manager, privacy, acceptBlock, denyBlock)));
    }

    // State

    public final Executor getExecutor() {
        return this.executor;
    }

    public final synchronized NetworkManager getNetworkManager() {
        return this.networkManager;
    }

    protected final synchronized void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public final ConnectionState getConnectionStateObserver() {
        return this.connectionState;
    }

    public final synchronized SessionCallbacks getSessionCallbacks() {
        return this.sessionCallbacks == null ? null : this.sessionCallbacks.get();
    }

    /**
     * Held weakly: the screen keeps its own reference.
     */
    public final synchronized void addSessionCallbacks(SessionCallbacks callbacks) {
        this.sessionCallbacks = new WeakReference<>(callbacks);
    }

    /**
     * The RTC client of the assistance in progress, which hears the chat messages received meanwhile.
     */
    public final synchronized ChannelMarker getChannelMarker() {
        return this.rtcClient;
    }

    /**
     * The messages heard while no client was registered (a meeting's start or stop replaces the
     * call's client, and the peer's offer may come first) go to the new client.
     */
    public final synchronized void registerRtcClient(ChannelMarker client) {
        this.rtcClient = client;
        if (client instanceof RtcClient) {
            heldMessages.forEach(((RtcClient) client)::handleMessage);
            heldMessages.clear();
        }
    }

    /**
     * Only the registered client is removed; another one leaves it in place.
     */
    public final synchronized void unregisterClient(ChannelMarker client) {
        if (this.rtcClient == client) {
            this.rtcClient = null;
        }
    }

    public final synchronized boolean isLoading() {
        return this.loading;
    }

    public final synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final synchronized boolean isShutDown() {
        return this.shutDown;
    }

    public final synchronized boolean isSignedIn() {
        return this.signedIn;
    }

    public final synchronized void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public final synchronized boolean hasNetworkIssues() {
        return !this.online;
    }

    /**
     * Observers hear only real changes, on the manager's executor, as the network-issues flag (!online).
     */
    public final void setOnline(boolean online) {
        synchronized (this) {
            if (this.online == online) {
                return;
            }
            this.online = online;
        }
        Logger2.info(getLogTag(), String.format(Locale.US, "Connection changed. [online = '%s']", online));
        this.executor.execute(new app.bridge.FlagOption(!online, 6), null);
    }

    /**
     * Signs in again when the connection came back.
     */
    public final void refresh() {
        this.executor.execute(new ExpertCallbackRouter(6), null);
    }

    public final void invalidate() {
        setSignedIn(false);
        setOnline(true);
    }

    @Override
    public String getTagName() {
        return getManagerName();
    }

    // Observers

    public final void addObserver(Object observer) {
        this.observers.addObserver(observer);
    }

    public final void removeObserver(Object observer) {
        this.observers.removeObserver(observer);
    }

    public final Observers getObservers() {
        return this.observers;
    }

    public final void notifyObservers(Observers.NotificationBlock block) {
        this.observers.notifyObservers(block, false);
    }

    /**
     * Notifies the observers from the manager's executor.
     */
    public final void execute(Observers.NotificationBlock block) {
        this.executor.execute(owner -> ((AppLifecycleManager) owner).notifyObservers(block), null);
    }

    // Session

    /**
     * Starts the session of the user who just signed in: the manager counts as signed in, and the
     * push token, now and whenever it changes, is registered with the service. The completion runs
     * once the token was registered, or could not be.
     */
    public final void startSession(Activity activity, Blocks.Block completion) {
        synchronized (this) {
            this.shutDown = false;
        }
        setSignedIn(true);
        onUserChanged();
        this.pushTokenObserver = new WeakSessionCallback(this, new WeakReference<>(this));
        FirebaseMessagingService.registerObserver(this.pushTokenObserver);
        new TaskBlock(this, 9, new Blocks.Completion<>(new LoginCallback(this, completion), new LoginCallback(this, completion))).b();
    }

    public final void handleFailure() {
        Logger2.error(getLogTag(), "Failed to register the push notifications token.");
    }

    /**
     * Forgets the signed-in user locally.
     */
    public final void resetSession() {
        this.executor.execute(newResetSessionBlock(), null);
    }

    /**
     * Signs the user out (on the service too, unless skipRequest is set), then shuts the
     * connection down.
     */
    public final void disconnect(boolean skipRequest, boolean assistanceEnabled, Blocks.SimpleCompletion completion) {
        this.executor.execute(newSignOutBlock(completion, skipRequest, assistanceEnabled), new CompletionFailureBlock(completion, 1));
    }

    /**
     * Asks the service to mail a password recovery to the given address (the expert sign-in's
     * recovery form); the completion runs once the request is done.
     */
    public final void signIn(String email, Blocks.SimpleCompletion completion) {
        getNetworkManager().executeWithActivity(email, new com.dorvano.client.layout.activities.ActivityCallbackBlock(6, completion));
    }

    public final void signOut(Blocks.SimpleCompletion completion) {
        disconnect(false, false, completion);
    }

    /**
     * Closes the connection of the network manager.
     */
    public final void shutDown(Blocks.SimpleCompletion completion) {
        synchronized (this) {
            this.shutDown = true;
        }
        onUserChanged();
        getNetworkManager().disconnectService(completion);
    }

    /**
     * Already connected counts as success. A failure reaches the completion as CONNECT_FAILED.
     */
    public final void connect(Blocks.SimpleCompletion completion) {
        NetworkManager manager = getNetworkManager();
        if (manager.getConnectionState() == com.dorvano.network.utilities.ConnectionMachine.State.CONNECTED) {
            completion.execute();
            return;
        }
        LogTagSupplier logTag = getLogTag();
        String serverHost = manager.getServerUri().getHost();
        manager.connect(new Blocks.SimpleCompletion(
                () -> {
                    Logger2.info(logTag, String.format(Locale.US, "Connected to the service. [server = '%s']", serverHost));
                    completion.execute();
                },
                error -> {
                    String message = String.format(Locale.US, "Failed to connect to the service. [server = '%s']", serverHost);
                    Logger2.error(logTag, message);
                    completion.executeWithError(ErrorFactory.newError(ErrorCode.CONNECT_FAILED, message, error));
                }));
    }

    /**
     * A new host signs the user out of the old one and builds a new network manager for it; a null
     * or empty host goes back to the default one. The data is reloaded afterwards.
     */
    public final void setServerHost(String serverHost, Blocks.SimpleCompletion completion) {
        this.executor.execute(owner -> {
            String current = getNetworkManager().getServerUri().getHost();
            String wanted = (serverHost == null || serverHost.isEmpty()) ? getServerUri().getHost() : serverHost;
            if (wanted.equals(current)) {
                completion.execute();
                return;
            }
            signOut(new Blocks.SimpleCompletion(() -> this.executor.execute(owner2 -> {
                NetworkManager manager = createNetworkManager(new Uri.Builder().scheme(getServerUri().getScheme()).encodedAuthority(wanted).build());
                setNetworkManager(manager);
                onNetworkManagerChanged(manager);
                completion.execute();
            }, completion::executeWithError), completion::executeWithError));
        }, completion::executeWithError);
    }

    /**
     * Forgets the user and signs the user out on the service.
     */
    protected Executor.ExecutorBlock newSignOutBlock(Blocks.SimpleCompletion completion, boolean skipRequest, boolean assistanceEnabled) {
        return new SignOutBlock(completion, this.executor, skipRequest, assistanceEnabled);
    }

    protected Executor.ExecutorBlock newResetSessionBlock() {
        return new ExpertCallbackRouter(18);
    }

    // Network manager events

    /**
     * The network manager was replaced: the data of the user is reloaded through it.
     */
    public void onNetworkManagerChanged(NetworkManager manager) {
        LogTagSupplier logTag = getLogTag();
        sync(new Blocks.SimpleCompletion(
                () -> Logger2.info(logTag, "Synchronized after the network manager changed."),
                error -> Logger2.error(logTag, "Failed to synchronize after the network manager changed.")));
    }

    @Override
    public final void onChatRoomMessageUpdated(NetworkManager manager, NamedValue value, StringPersistTask task) {
        onNamedValue(manager, value, task);
    }

    @Override
    public final void onTranslationSettingsUpdated(NetworkManager manager, TranslationSettings settings) {
        onTranslationSettings(manager, settings);
    }

    /**
     * The connection came back or went away: the flag follows the network manager's state.
     */
    @Override
    public final void onConnectionReset(NetworkManager manager) {
        this.connectionState.setConnected(manager.getConnectionState() == com.dorvano.network.utilities.ConnectionMachine.State.CONNECTED);
    }

    /**
     * Assistance protocol messages are handed to the RTC client of the call in progress, or held
     * for the next one while there is none.
     */
    @Override
    public void onAssistanceMessage(NetworkManager manager, AssistanceMessage message) {
        ChannelMarker client;
        synchronized (this) {
            client = this.rtcClient;
            if (!(client instanceof RtcClient)) {
                heldMessages.add(message);
                return;
            }
        }
        ((RtcClient) client).handleMessage(message);
    }

    /**
     * Without a peer or a user name no answer can be addressed, so the request is dropped.
     */
    public final void onAssistanceStartRequested(NetworkManager manager, AssistanceStartSession data) {
        String operatorName = data.peer == null ? null : data.peer.getPeerName();
        if (operatorName == null || operatorName.isEmpty()) {
            return;
        }
        this.executor.execute(new androidx.camera.extensions.d_2(18, manager, operatorName, data), null);
    }

    /**
     * The assistance started: the screen in front presents it.
     */
    public final void onAssistanceStarted(NetworkManager manager, AssistanceStarted data) {
        this.executor.execute(new ResultBlock(0, data), null);
    }

    /**
     * The user was kicked: the screen in front goes back to the welcome screen.
     */
    public final void onUserKicked(NetworkManager manager) {
        this.executor.execute(new ExpertCallbackRouter(5), null);
    }
}
