/*
 * Keeps the operator-side session state and relays chat events from the operator network layer to
 * registered observers. Public actions such as sign-in, channel creation and entering a channel go
 * through the executor to the network manager, and on success they return through the executor to
 * change local state. Local state is the signed-in operator, the current channel, the channel list
 * and the customer queue. Each state change snapshots the old value, applies the new one and then
 * notifies observers with both. The operator and current channel are guarded by the manager's own
 * monitor, and each list is guarded by a lock on that list.
 */
package com.dorvano.core.managers;

import android.net.Uri;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.core.utilities.MessageHandler;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.Expert;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.WaitingMessage;
import com.dorvano.logs.Logger;
import com.dorvano.network.managers.OperatorNetworkManager;
import com.dorvano.network.managers.interfaces.OperatorNetworkInterface;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks.Block;
import com.jackfelle.jfkit.data.Blocks.Completion;
import com.jackfelle.jfkit.data.Blocks.FailureBlock;
import com.jackfelle.jfkit.data.Blocks.SimpleCompletion;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lazily created singleton core manager for the operator role, which also acts as its network
 * manager's delegate so that server pushes arrive in the "Network Delegate methods" section below.
 */
public class OperatorCoreManager
extends CoreManager<OperatorCoreManager, OperatorNetworkManager, OperatorNetworkInterface, OperatorCoreManager.Observer>
implements OperatorNetworkManager.Delegate
{


    /**
     * Callbacks fired after local state has changed; the list arguments are unmodifiable copies,
     * so observers cannot alter the manager's lists through them.
     */
    public interface Observer
    extends CoreManager.Observer<OperatorCoreManager>
    {


        void onChatChannelChanged(OperatorCoreManager coreManager, ChatChannel newChatChannel, ChatChannel oldChatChannel);


        void onChatChannelDeleted(OperatorCoreManager coreManager, String chatChannelID);


        void onChatChannelExited(OperatorCoreManager coreManager, String chatChannelID);


        void onChatChannelKicked(OperatorCoreManager coreManager, String chatChannelID);


        void onChatChannelMessageReceived(OperatorCoreManager coreManager, ChatO2OMessage chatChannelMessage);


        void onChatChannelUpdated(OperatorCoreManager coreManager, ChatChannel chatChannel);


        void onChatChannelsChanged(OperatorCoreManager coreManager, List<ChatChannel> newChatChannels, List<ChatChannel> oldChatChannels);


        void onChatRoomCustomerUpdated(OperatorCoreManager coreManager, ChatRoomCustomerUpdate chatRoomCustomerUpdate);


        void onChatRoomMessageUpdated(OperatorCoreManager coreManager, ChatRoomMessageUpdate chatRoomMessageUpdate);


        void onChatRoomMessagesWaiting(OperatorCoreManager coreManager, WaitingMessage waitingMessage);


        void onOperatorChanged(OperatorCoreManager coreManager, Expert newOperator, Expert oldOperator);


        void onQueuedCustomersUpdated(OperatorCoreManager coreManager, List<QueuedCustomer> newQueuedCustomers, List<QueuedCustomer> oldQueuedCustomers);


    }


    /**
     * Observer with empty default implementations, so subclasses override only the events they
     * care about.
     */
    public static abstract class BaseObserver<OwnerType>
    extends com.jackfelle.jfkit.utilities.BaseObserver<OwnerType>
    implements Observer
    {


        public BaseObserver(OwnerType owner)
        {

            super(owner);

        }


        public void onChatChannelChanged(OperatorCoreManager coreManager, ChatChannel newChatChannel, ChatChannel oldChatChannel) { }


        public void onChatChannelDeleted(OperatorCoreManager coreManager, String chatChannelID) { }


        public void onChatChannelExited(OperatorCoreManager coreManager, String chatChannelID) { }


        public void onChatChannelKicked(OperatorCoreManager coreManager, String chatChannelID) { }


        public void onChatChannelMessageReceived(OperatorCoreManager coreManager, ChatO2OMessage chatChannelMessage) { }


        public void onChatChannelUpdated(OperatorCoreManager coreManager, ChatChannel chatChannel) { }


        public void onChatChannelsChanged(OperatorCoreManager coreManager, List<ChatChannel> newChatChannels, List<ChatChannel> oldChatChannels) { }


        public void onChatRoomCustomerUpdated(OperatorCoreManager coreManager, ChatRoomCustomerUpdate chatRoomCustomerUpdate) { }


        public void onChatRoomMessageReceived(OperatorCoreManager coreManager, ChatRoomMessage chatRoomMessage, String companyName, boolean shouldHandleAsNotification) { }


        public void onChatRoomMessageUpdated(OperatorCoreManager coreManager, ChatRoomMessageUpdate chatRoomMessageUpdate) { }


        public void onChatRoomMessagesWaiting(OperatorCoreManager coreManager, WaitingMessage waitingMessage) { }


        public void onOperatorChanged(OperatorCoreManager coreManager, Expert newOperator, Expert oldOperator) { }


        public void onQueuedCustomersUpdated(OperatorCoreManager coreManager, List<QueuedCustomer> newQueuedCustomers, List<QueuedCustomer> oldQueuedCustomers) { }


        public void onReconnectingChanged(OperatorCoreManager coreManager, boolean reconnecting) { }


    }


    /**
     * Built on first access by a synchronized lazy holder, so concurrent first calls to
     * getSharedInstance share a single instance.
     */
    private static final Lazy<OperatorCoreManager> SHARED_INSTANCE;
    /**
     * Page size used when a channel has never been synced locally; see
     * fetchInitialChatChannelMessages.
     */
    private static final int CHAT_CHANNEL_MESSAGES_INITIAL_BATCH;


    static
    {

        CHAT_CHANNEL_MESSAGES_INITIAL_BATCH = 50;
        SHARED_INSTANCE = Lazy.newSynchronizedInstance(OperatorCoreManager::new);

    }


    public static OperatorCoreManager getSharedInstance()
    {

        return SHARED_INSTANCE.get();

    }


    /**
     * Known channels; every read and write of this list locks on the list itself, not on the
     * manager.
     */
    private final List<ChatChannel> _chatChannels;
    private final List<QueuedCustomer> _queuedCustomers;
    /**
     * Channel the operator has entered, or null; read and written under the manager's monitor
     * through setChatChannel and getChatChannel.
     */
    private ChatChannel _chatChannel;
    /**
     * Signed-in operator, or null when signed out; a non-null value is one of the two conditions
     * checkUserConnectionState uses to keep the network connection up.
     */
    private Expert _operator;


    /**
     * Protected so the shared instance is normally reached through getSharedInstance, while
     * subclasses can still construct one.
     */
    protected OperatorCoreManager()
    {

        _chatChannels = new ArrayList<>();
        _queuedCustomers = new ArrayList<>();

    }


    // Chat Channel-related Actions


    public void createChatChannel(ChatChannel newChatChannel, List<ChatChannelInviteOrUpdate> invites, Completion<ChatChannelCreatedData> completion)
    {

        // Asks the server to create the channel and send the invites, then adds the returned
        // channel to the local list before it reports the result. Server errors are wrapped as
        // CHAT_CHANNEL_ERROR, while executor failures reach the completion unchanged.
        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager -> castedManager.getNetworkManager().createChatChannel(
            newChatChannel,
            invites,
            new Completion<>(
                data -> executor.execute(
                    operatorCoreManager ->
                    {
                        // The channel comes from the server's response rather than the argument,
                        // so the local list holds whatever the server assigned, such as its
                        // identifier.
                        operatorCoreManager.addChatChannel(data.getChannel());
                        completion.executeWithResult(data);
                    },
                    completion::executeWithError
                ),
                error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        completion::executeWithError);

    }


    /**
     * Deletes the channel on the server and, only after the server confirms, drops it from the
     * local list; on failure the local list is left as it was.
     */
    public void deleteChatChannel(ChatChannel chatChannel, SimpleCompletion deleteCompletion)
    {

        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager -> castedManager.getNetworkManager().deleteChatChannel(
            chatChannel,
            new SimpleCompletion(
                () -> executor.execute(
                    operatorCoreManager ->
                    {
                        operatorCoreManager.removeChatChannel(chatChannel);
                        deleteCompletion.execute();
                    },
                    deleteCompletion::executeWithError
                ),
                error -> deleteCompletion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        deleteCompletion::executeWithError);

    }


    /**
     * Enters the channel on the server, then makes it the current channel, which fetches its
     * initial messages and clears its unread count (see setChatChannel).
     */
    public void enterChatChannel(ChatChannel chatChannel, SimpleCompletion enterCompletion)
    {

        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager -> castedManager.getNetworkManager().enterChatChannel(
            chatChannel,
            new SimpleCompletion(
                () -> executor.execute(
                    operatorCoreManager ->
                    {
                        operatorCoreManager.setChatChannel(chatChannel);
                        enterCompletion.execute();
                    },
                    enterCompletion::executeWithError
                ),
                error -> enterCompletion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        enterCompletion::executeWithError);

    }


    /**
     * Leaves the current channel on the server and clears it locally once the server confirms.
     */
    public void exitChatChannel(SimpleCompletion exitCompletion)
    {

        // With no current channel there is nothing to exit, so the completion runs at once and no
        // network call is made.
        ChatChannel chatChannel = getInternalChatChannel();
        if (chatChannel == null)
        {

            exitCompletion.execute(true);

            return;

        }

        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager -> castedManager.getNetworkManager().exitChatChannel(
            chatChannel,
            new SimpleCompletion(
                () -> executor.execute(
                    operatorCoreManager ->
                    {
                        operatorCoreManager.setChatChannel(null);
                        exitCompletion.execute();
                    },
                    exitCompletion::executeWithError
                ),
                error -> exitCompletion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        exitCompletion::executeWithError);

    }


    /**
     * Replaces the local channel list with the server's list; observers are notified only if the
     * contents differ.
     */
    public void updateChatChannels(SimpleCompletion updateCompletion)
    {

        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager -> castedManager.getNetworkManager().fetchChatChannels(
            new Completion<>(
                chatChannelsArray -> executor.execute(
                    operatorCoreManager ->
                    {
                        // Arrays.asList gives a fixed-size view, which is fine because
                        // updateChatChannels copies the elements into its own list.
                        operatorCoreManager.updateChatChannels(Arrays.asList(chatChannelsArray));
                        updateCompletion.execute();
                    },
                    updateCompletion::executeWithError
                ),
                error -> updateCompletion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        updateCompletion::executeWithError);

    }


    /**
     * Fetches up to limit messages of a channel, up to upToDate, and writes them to the channel
     * store. In-memory state is not touched, and the store work runs in the network callback
     * without going back through the executor.
     */
    public void fetchChatChannelMessages(ChatChannel chatChannel, Date upToDate, int limit, SimpleCompletion fetchCompletion)
    {

        getExecutor().execute(castedManager -> castedManager.getNetworkManager().fetchChatChannelMessages(
            chatChannel,
            upToDate,
            limit,
            new Completion<>(
                messagesArray ->
                {
                    // Each one-to-one message is converted to the store's generic message type
                    // before a single batch insert.
                    final List<ChatMessage> messages = new ArrayList<>();
                    for (final ChatO2OMessage message : messagesArray)
                        messages.add(message.toChatMessage());
                    ChatChannelsStore.insertMessages(messages);
                    fetchCompletion.execute();
                },
                error -> fetchCompletion.executeWithError(ErrorFactory.newError(ErrorCode.CHAT_CHANNEL_ERROR, error))
            )
        ),
        fetchCompletion::executeWithError);

    }


    /**
     * Loads the first messages for a newly current channel. If the channel was synced before, only
     * its unread messages are fetched; otherwise one page is fetched.
     */
    protected void fetchInitialChatChannelMessages(ChatChannel chatChannel)
    {

        if (chatChannel == null) return;

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        int limit;
        // Example: a synced channel with 3 unread messages fetches 3; a channel never synced
        // fetches 50, whatever its unread count.
        if (persistenceManager.isOperatorChatChannelSynced(chatChannel))
            limit = chatChannel.getUnreadMessagesCount();
        else
            limit = CHAT_CHANNEL_MESSAGES_INITIAL_BATCH;

        // A synced channel with no unread messages needs no request at all; this also leaves its
        // last sync date unchanged.
        if (limit == 0) return;

        String tag = getLogTag();

        Logger.logInfo(tag, "Fetching chat channel messages initial batch.");

        // A null upToDate is passed so that the fetch is not bounded by a date.
        fetchChatChannelMessages(
            chatChannel,
            null,
            limit,
            new SimpleCompletion(
                () -> {
                    Logger.logInfo(tag, "Chat channel messages initial batch fetched.");

                    // The channel is marked synced only after a successful fetch, so a failed
                    // first load is retried with a full page the next time the channel is entered.
                    persistenceManager.setOperatorChatChannelSynced(chatChannel, new Date());
                },
                error -> Logger.logError(tag, "Failed to fetch chat channel messages initial batch.", error)
            )
        );

    }


    // Core Manager methods


    @Override
    protected void checkUserConnectionState()
    {

        // Brings the network connection and both background syncers in line with the sign-in
        // state; setOperator calls this after every operator change.
        getExecutor().execute(castedManager ->
        {
            // Connected only when an operator is signed in and the connection has not been flagged
            // as lost; signing out or losing the connection stops the syncers.
            boolean shouldBeConnected = (castedManager.getOperator() != null) && !castedManager.isUserConnectionLost();
            castedManager.getNetworkManager().setUserConnected(shouldBeConnected);
            if (shouldBeConnected)
            {

                ChatChannelsSyncer.start();
                ChatRoomsSyncer.start();

            }
            else
            {

                ChatChannelsSyncer.stop();
                ChatRoomsSyncer.stop();

            }
        });

    }


    @Override
    protected BackgroundStateObserver<OperatorCoreManager> newBackgroundStateObserver()
    {

        return new BackgroundStateObserver<>(this);

    }


    @Override
    protected Executor<OperatorCoreManager> newExecutor()
    {

        return new Executor<>(this);

    }


    @Override
    protected OperatorNetworkManager newNetworkManager(Uri networkServerURI)
    {

        return new OperatorNetworkManager(networkServerURI, this);

    }


    @Override
    protected NetworkManagerStateObserver<OperatorCoreManager> newNetworkManagerStateObserver()
    {

        return new NetworkManagerStateObserver<>(this);

    }


    @Override
    protected ObserversController<Observer> newObservers()
    {

        return new ObserversController<>();

    }


    @Override
    protected void setUserConnectionLostIfSignedIn()
    {

        getExecutor().execute(castedManager ->
        {
            // The lost flag is set only while signed in, so a dropped connection while signed out
            // does not trigger a later re-sign-in.
            if (castedManager.getOperator() != null)
                castedManager.setUserConnectionLost(true);
        });

    }


    @Override
    protected void signInAgainIfNeeded()
    {

        // Repeats sign-in with the stored operator after the connection comes back. Success needs
        // no extra step because signIn itself stores the account and clears the lost flag.
        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager ->
        {
            Expert operatorToSignIn = castedManager.getOperator();
            if (operatorToSignIn == null) return;

            castedManager.signIn(
                operatorToSignIn,
                new Completion<>(
                    account -> { },
                    error -> executor.execute(operatorCoreManager ->
                    {
                        // If the retry fails, the operator is cleared, which disconnects and stops
                        // the syncers through checkUserConnectionState; the lost flag is reset so
                        // no further retry is attempted.
                        operatorCoreManager.setOperator(null);
                        operatorCoreManager.setUserConnectionLost(false);
                    })
                )
            );
        });

    }


    @Override
    protected void signOutForBackgroundState(SimpleCompletion completion)
    {

        // Going to background keeps push notifications enabled on the server.
        signOut(true, completion);

    }


    @Override
    protected void signOutForServerHostChange(SimpleCompletion completion)
    {

        // A server host change signs out without keeping push notifications enabled.
        signOut(false, completion);

    }


    // Network Delegate methods


    @Override
    public void onAssistanceStopped(OperatorNetworkManager sender, OperatorAssistanceStoppedData assistanceStoppedData)
    {

        // The assistance data is not read; the message handler is closed remotely.
        MessageHandler.getSharedInstance().remoteClose(false);

    }


    @Override
    public void onChatChannelDeleted(OperatorNetworkManager sender, String chatChannelID)
    {

        // Delegate callbacks only forward the event through the executor to observers; no local
        // list is changed here, so the channel list still holds the channel until it is refreshed
        // or removed.
        getExecutor().execute(castedManager -> castedManager.notifyObserversChatChannelDeleted(chatChannelID));

    }


    @Override
    public void onChatChannelExited(OperatorNetworkManager sender, String chatChannelID)
    {

        getExecutor().execute(castedManager -> castedManager.notifyObserversChatChannelExited(chatChannelID));

    }


    @Override
    public void onChatChannelKicked(OperatorNetworkManager sender, String chatChannelID)
    {

        getExecutor().execute(castedManager -> castedManager.notifyObserversChatChannelKicked(chatChannelID));

    }


    @Override
    public void onChatChannelMessageReceived(OperatorNetworkManager sender, ChatO2OMessage message, Block sendAckBlock)
    {

        // The acknowledgement and the observer notification run only after the message is stored,
        // so a message is not acknowledged before it has been saved.
        Executor<OperatorCoreManager> executor = getExecutor();
        Block handleBlock = () ->
        {
            sendAckBlock.execute();

            executor.execute(castedManager -> castedManager.notifyObserversChatChannelMessageReceived(message));
        };

        // WRITING messages skip storage and are acknowledged and relayed at once; all other types
        // are saved asynchronously first.
        if (message.getType() == ChatO2OMessage.Type.WRITING)
            handleBlock.execute();
        else
            ChatChannelsStore.saveMessageAsync(message.toChatMessage(), handleBlock);

    }


    @Override
    public void onChatRoomCustomerUpdated(OperatorNetworkManager sender, ChatRoomCustomerUpdate update)
    {

        getExecutor().execute(castedManager -> castedManager.notifyObserversChatRoomCustomerUpdated(update));

    }


    @Override
    public void onChatRoomMessageUpdated(OperatorNetworkManager sender, ChatRoomMessageUpdate update, Block sendAckBlock)
    {

        // Unlike the other delegate callbacks, this one acknowledges and notifies on the calling
        // thread without going through the executor.
        sendAckBlock.execute();

        notifyObserversChatRoomMessageUpdated(update);

    }


    @Override
    public void onChatRoomMessagesWaiting(OperatorNetworkManager sender, WaitingMessage waitingMessage)
    {

        getExecutor().execute(castedManager -> castedManager.notifyObserversChatRoomMessagesWaiting(waitingMessage));

    }


    @Override
    public void onChatRoomMessageReceived(OperatorNetworkManager sender, ChatRoomMessageReceivedData chatRoomMessageReceivedData, Block sendAckBlock)
    {

        ChatRoomMessage chatRoomMessage = chatRoomMessageReceivedData.getChatMessage();
        boolean shouldHandleAsNotification = chatRoomMessageReceivedData.shouldHandleAsNotification();
        String companyName = chatRoomMessageReceivedData.getCompanyName();

        // The acknowledgement is sent before the observers are queued, so delivery to observers
        // does not delay it.
        sendAckBlock.execute();

        getExecutor().execute(castedManager ->
            castedManager.notifyObserversChatRoomMessageReceived(chatRoomMessage, companyName, shouldHandleAsNotification)
        );

    }


    @Override
    public void onCustomerQueueUpdated(OperatorNetworkManager sender, List<QueuedCustomer> newQueuedCustomers)
    {

        // The queue is replaced as a whole by the server's list; observers are notified only when
        // it changed.
        getExecutor().execute(castedManager -> castedManager.updateQueuedCustomers(newQueuedCustomers));

    }


    // Network Interface methods


    @Override
    public OperatorNetworkInterface getNetworkInterface()
    {

        // The network manager itself serves as the network interface exposed to callers.
        return getNetworkManager();

    }


    // Observers-related actions


    private void notifyObserversChatChannelChanged(ChatChannel newChatChannel, ChatChannel oldChatChannel)
    {

        // Each notifier passes this manager as the sender so that observers can tell where an
        // event came from.
        notifyObservers(observer -> observer.onChatChannelChanged(this, newChatChannel, oldChatChannel));

    }


    private void notifyObserversChatChannelDeleted(String chatChannelID)
    {

        notifyObservers(observer -> observer.onChatChannelDeleted(this, chatChannelID));

    }


    private void notifyObserversChatChannelExited(String chatChannelID)
    {

        notifyObservers(observer -> observer.onChatChannelExited(this, chatChannelID));

    }


    private void notifyObserversChatChannelKicked(String chatChannelID)
    {

        notifyObservers(observer -> observer.onChatChannelKicked(this, chatChannelID));

    }


    private void notifyObserversChatChannelMessageReceived(ChatO2OMessage message)
    {

        notifyObservers(observer -> observer.onChatChannelMessageReceived(this, message));

    }


    private void notifyObserversChatChannelsUpdated(List<ChatChannel> newChatChannels, List<ChatChannel> oldChatChannels)
    {

        notifyObservers(observer -> observer.onChatChannelsChanged(this, newChatChannels, oldChatChannels));

    }


    private void notifyObserversChatChannelUpdated(ChatChannel chatChannel)
    {

        notifyObservers(observer -> observer.onChatChannelUpdated(this, chatChannel));

    }


    private void notifyObserversChatRoomCustomerUpdated(ChatRoomCustomerUpdate update)
    {

        notifyObservers(observer -> observer.onChatRoomCustomerUpdated(this, update));

    }


    private void notifyObserversChatRoomMessagesWaiting(WaitingMessage waitingMessage)
    {

        notifyObservers(observer -> observer.onChatRoomMessagesWaiting(this, waitingMessage));

    }


    private void notifyObserversChatRoomMessageUpdated(ChatRoomMessageUpdate chatRoomMessageUpdate)
    {

        notifyObservers(observer -> observer.onChatRoomMessageUpdated(this, chatRoomMessageUpdate));

    }


    private void notifyObserversOperatorChanged(Expert newOperator, Expert oldOperator)
    {

        notifyObservers(observer -> observer.onOperatorChanged(this, newOperator, oldOperator));

    }


    private void notifyObserversQueuedCustomersUpdated(List<QueuedCustomer> newQueuedCustomers, List<QueuedCustomer> oldQueuedCustomers)
    {

        notifyObservers(observer -> observer.onQueuedCustomersUpdated(this, newQueuedCustomers, oldQueuedCustomers));

    }


    // Internal Data methods


    protected void addChatChannel(ChatChannel chatChannel)
    {

        // Appends a channel unless an equal one is already present, and notifies with before and
        // after snapshots. Observers run while the list lock is held, so they can read the list
        // through getChatChannels but should not expect another thread to change it during the
        // callback.
        List<ChatChannel> chatChannels = getInternalChatChannels();
        synchronized (chatChannels)
        {

            // Duplicates are detected with equals, so adding a channel twice is a no-op and sends
            // no notification.
            if (chatChannels.contains(chatChannel)) return;

            // The old snapshot is taken before the add, so observers receive two separate
            // unmodifiable lists rather than views of the live list.
            List<ChatChannel> oldChatChannels = Collections.unmodifiableList(
                new ArrayList<>(chatChannels)
            );

            chatChannels.add(chatChannel);

            notifyObserversChatChannelsUpdated(
                Collections.unmodifiableList(
                    new ArrayList<>(chatChannels)
                ),
                oldChatChannels
            );

        }

    }


    /**
     * Returns the live reference without copying or locking; public callers should use
     * getChatChannel, which returns a copy.
     */
    protected ChatChannel getInternalChatChannel()
    {

        return _chatChannel;

    }


    protected List<ChatChannel> getInternalChatChannels()
    {

        return _chatChannels;

    }


    protected List<QueuedCustomer> getInternalQueuedCustomers()
    {

        return _queuedCustomers;

    }


    /**
     * Mirror of addChatChannel: removing a channel that is not present does nothing and notifies
     * no one.
     */
    protected void removeChatChannel(ChatChannel chatChannel)
    {

        List<ChatChannel> chatChannels = getInternalChatChannels();
        synchronized (chatChannels)
        {

            if (!chatChannels.contains(chatChannel)) return;

            List<ChatChannel> oldChatChannels = Collections.unmodifiableList(
                new ArrayList<>(chatChannels)
            );

            chatChannels.remove(chatChannel);

            notifyObserversChatChannelsUpdated(
                Collections.unmodifiableList(
                    new ArrayList<>(chatChannels)
                ),
                oldChatChannels
            );

        }

    }


    /**
     * Sets the unread count of the listed channel with the same identifier to zero. The channel
     * object passed in is not modified, because it may be a copy.
     */
    protected void resetChatChannelUnreadMessagesCount(ChatChannel chatChannel)
    {

        if (chatChannel == null) return;

        String chatChannelID = chatChannel.getIdentifier();

        List<ChatChannel> chatChannels = getInternalChatChannels();
        synchronized (chatChannels)
        {

            // The caller's channel is looked up by identifier in the live list, so the change
            // lands on the instance that getChatChannels and observers see.
            ChatChannel actualChatChannel = getChatChannelForID(chatChannels, chatChannelID);
            if (actualChatChannel != null)
            {

                actualChatChannel.setUnreadMessagesCount(0);

                notifyObserversChatChannelUpdated(actualChatChannel);

            }

        }

    }


    /**
     * Changes the current channel and, for a non-null channel, triggers its initial message fetch
     * and clears its unread count. Setting an equal channel does nothing.
     */
    protected synchronized void setChatChannel(ChatChannel chatChannel)
    {

        ChatChannel oldChatChannel = _chatChannel;
        // Without this equality check, re-entering the same channel would fetch messages and
        // notify observers again.
        if (Utilities.areObjectsEqual(oldChatChannel, chatChannel)) return;

        _chatChannel = chatChannel;

        // Passing null, as exitChatChannel does, makes both helper calls return at once, so only
        // the change notification is sent.
        fetchInitialChatChannelMessages(chatChannel);

        resetChatChannelUnreadMessagesCount(chatChannel);

        notifyObserversChatChannelChanged(chatChannel, oldChatChannel);

    }


    /**
     * Stores the operator, updates the connection and syncers for it, then notifies observers; an
     * equal value causes no work.
     */
    protected synchronized void setOperator(Expert operator)
    {

        Expert oldOperator = _operator;
        if (Utilities.areObjectsEqual(oldOperator, operator)) return;

        _operator = operator;

        checkUserConnectionState();

        notifyObserversOperatorChanged(operator, oldOperator);

    }


    protected void updateChatChannels(List<ChatChannel> updatedChatChannels)
    {

        List<ChatChannel> chatChannels = getInternalChatChannels();
        synchronized (chatChannels)
        {

            // Lists that are deeply equal send no notification, so repeated fetches returning the
            // same channels do not disturb observers.
            if (Utilities.areListsDeeplyEqual(chatChannels, updatedChatChannels)) return;

            List<ChatChannel> newChatChannels = Collections.unmodifiableList(
                new ArrayList<>(updatedChatChannels)
            );

            List<ChatChannel> oldChatChannels = Collections.unmodifiableList(
                new ArrayList<>(chatChannels)
            );

            // Clearing and refilling keeps the same list object, so the monitor that other methods
            // lock on stays the same.
            chatChannels.clear();
            chatChannels.addAll(updatedChatChannels);

            notifyObserversChatChannelsUpdated(newChatChannels, oldChatChannels);

        }

    }


    /**
     * Replaces the queue with the server's list. Unlike updateChatChannels it compares with
     * List.equals, so the lists must have equal elements in the same order to count as unchanged.
     */
    protected void updateQueuedCustomers(List<QueuedCustomer> updatedQueuedCustomers)
    {

        List<QueuedCustomer> queuedCustomers = getInternalQueuedCustomers();
        synchronized (queuedCustomers)
        {

            if (queuedCustomers.equals(updatedQueuedCustomers)) return;

            List<QueuedCustomer> newQueuedCustomers = Collections.unmodifiableList(
                new ArrayList<>(updatedQueuedCustomers)
            );

            List<QueuedCustomer> oldQueuedCustomers = Collections.unmodifiableList(
                new ArrayList<>(queuedCustomers)
            );

            queuedCustomers.clear();
            queuedCustomers.addAll(updatedQueuedCustomers);

            notifyObserversQueuedCustomersUpdated(newQueuedCustomers, oldQueuedCustomers);

        }

    }


    // Actions


    public void signIn(Expert operatorToSignIn, Completion<Expert> signInCompletion)
    {

        // Connects if needed, signs the operator in on the server, then stores the returned
        // account and clears the lost flag before reporting success. Failures are logged and
        // wrapped as SIGN_IN_FAILED.
        Executor<OperatorCoreManager> executor = getExecutor();
        connectIfNeeded(
            new SimpleCompletion(
                () -> executor.execute(castedManager ->
                {
                    String tag = castedManager.getLogTag();
                    castedManager.getNetworkManager().signIn(operatorToSignIn, new Completion<>(
                        account ->
                        {
                            Logger.logInfo(tag, String.format(Locale.US, "Signed in. [userName = '%s']", account.userName));
                            executor.execute(
                                operatorCoreManager ->
                                {
                                    // The account is stored before the lost flag is cleared; both
                                    // must hold for checkUserConnectionState to mark the user
                                    // connected.
                                    operatorCoreManager.setOperator(account);

                                    operatorCoreManager.setUserConnectionLost(false);

                                    signInCompletion.executeWithResult(account);
                                },
                                signInCompletion::executeWithError
                            );
                        },
                        error ->
                        {
                            // The error message names the operator passed in, because no server
                            // account exists when sign-in fails.
                            String message = String.format(Locale.US, "Failed to sign in. [userName = '%s']", operatorToSignIn.userName);
                            Logger.logError(tag, message, error);
                            signInCompletion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_IN_FAILED, message, error));
                        }
                    ));
                },
                signInCompletion::executeWithError),
                signInCompletion::executeWithError
            )
        );

    }


    /**
     * Signs out the current operator, then clears it and disconnects. When isKickedResult is true
     * the server sign-out request is skipped and only the local teardown runs.
     */
    protected void signOut(boolean shouldKeepPushNotificationsEnabled, boolean isKickedResult, SimpleCompletion signOutCompletion)
    {

        Executor<OperatorCoreManager> executor = getExecutor();
        executor.execute(castedManager ->
        {
            String tag = castedManager.getLogTag();

            Expert operatorToSignOut = castedManager.getOperator();
            // Signing out with no operator succeeds at once, so callers such as the background and
            // host-change paths need no prior check.
            if (operatorToSignOut == null)
            {

                Logger.logInfo(tag, "No operator to sign out.");

                signOutCompletion.execute();

                return;

            }

            // The user name is captured now because the operator field is cleared before the final
            // log line runs.
            String userName = operatorToSignOut.userName;

            FailureBlock signOutFailure = error ->
            {
                String message = String.format(Locale.US, "Failed to sign out. [userName = '%s']", userName);
                Logger.logError(tag, message, error);
                signOutCompletion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_OUT_FAILED, message, error));
            };

            Block signedOutBlock = () ->
            {
                Logger.logInfo(tag, String.format(Locale.US, "Signed out. [userName = '%s']", userName));

                executor.execute(
                    operatorCoreManager ->
                    {
                        // Clearing the operator stops the syncers and marks the network user as
                        // disconnected through checkUserConnectionState, before the connection
                        // itself is closed.
                        operatorCoreManager.setOperator(null);

                        // The disconnect result and error are both ignored, so once the server
                        // sign-out has succeeded the caller always sees success.
                        operatorCoreManager.disconnectIfNeeded(
                            new SimpleCompletion(
                                (ignoredDisconnectedConfirmation, ignoredError) -> signOutCompletion.execute()
                            )
                        );
                    },
                    signOutFailure
                );
            };

            if (isKickedResult)
                signedOutBlock.execute();
            else
                castedManager.getNetworkManager().signOut(
                    shouldKeepPushNotificationsEnabled,
                    new SimpleCompletion(signedOutBlock, signOutFailure)
                );
        }, signOutCompletion::executeWithError);

    }


    /**
     * Normal sign-out entry point, which always sends the server request.
     */
    public void signOut(boolean shouldKeepPushNotificationsEnabled, SimpleCompletion signOutCompletion)
    {

        signOut(shouldKeepPushNotificationsEnabled, false, signOutCompletion);

    }


    /**
     * Handles the server removing this operator's session: signs out locally without a server
     * request and logs the outcome.
     */
    @Override
    public void onUserKicked(OperatorNetworkManager sender)
    {

        getExecutor().execute(castedManager ->
        {
            String tag = castedManager.getLogTag();

            Block signedOutBlock = () -> Logger.logInfo(tag, "Signed out on kicked.");

            FailureBlock errorBlock = error -> Logger.logError(tag, "Failed to sign out on kicked.", error);

            // The inherited kicked handling is given to the completion as its third block rather
            // than being called here directly, which ties it to the sign-out finishing.
            Block superCallBlock = () -> OperatorCoreManager.super.onUserKicked(sender);

            castedManager.signOut(
                false,
                true,
                new SimpleCompletion(signedOutBlock, errorBlock, superCallBlock)
            );
        });

    }


    // Getters-Setters


    public ChatChannel getChatChannelForID(String chatChannelID)
    {

        List<ChatChannel> chatChannels = getInternalChatChannels();
        synchronized (chatChannels) { return getChatChannelForID(chatChannels, chatChannelID); }

    }


    /**
     * Linear search by identifier that returns the first match or null. When the internal list is
     * passed, the caller must already hold its lock, as both callers in this class do.
     */
    public ChatChannel getChatChannelForID(List<ChatChannel> chatChannels, String chatChannelID)
    {

        for (ChatChannel chatChannel : chatChannels)
            if (chatChannel.getIdentifier().equals(chatChannelID))
                return chatChannel;

        return null;

    }


    // Getters-Setters


    public synchronized ChatChannel getChatChannel()
    {

        // Returns a copy so callers cannot change the current channel without going through
        // setChatChannel.
        ChatChannel chatChannel = getInternalChatChannel();

        return (chatChannel == null) ? null : chatChannel.copy();

    }


    public List<ChatChannel> getChatChannels()
    {

        List<ChatChannel> chatChannels = getInternalChatChannels();
        // The list is copied under its lock, but the elements are the live channel objects, so
        // their fields can still change later, for example the unread count.
        synchronized (chatChannels) { return new ArrayList<>(chatChannels); }

    }


    public synchronized Expert getOperator()
    {

        return _operator;

    }


    public List<QueuedCustomer> getQueuedCustomers()
    {

        List<QueuedCustomer> queuedCustomers = getInternalQueuedCustomers();
        // Returns a list copy taken under the queue's lock, so callers can iterate it safely while
        // updates arrive.
        synchronized (queuedCustomers) { return new ArrayList<>(queuedCustomers); }

    }


}
