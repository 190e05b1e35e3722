/*
 * Holds the expert side of a session: the signed-in expert, the chat channel list, the queued
 * customers, the translation languages, the current channel and a pending ringing customer code.
 * Each list is guarded by its own monitor and handed out only as a fresh copy, while the scalar
 * fields use the manager's own lock. The static helpers edit the lists, notify observers with old
 * and new snapshots only when the contents really change, and then call their completion. Network
 * and call callbacks become blocks queued on the manager's executor. Translation languages are
 * refreshed one request at a time through a pending flag.
 */
package com.dorvano.core.managers;

import android.net.Uri;
import android.text.TextUtils;

import api.ApiProvider;
import api.ExecutorState;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannel2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.NamedValue;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import dispatch.DispatchTask;
import messaging.FetchInitialMessagesBlock;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.ExpertSession;
import app.chat.requests.NetworkManager;
import app.chat.requests.StringPersistTask;
import utils.BackgroundExecutor;
import utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ExpertCoreManager extends AppLifecycleManager implements ExpertSession {

    /**
     * Default size of a channel's first message batch. fetchInitialMessages swaps it for the
     * unread count when the channel is flagged as syncing.
     */
    private final static int BATCH_SIZE = 50;
    /**
     * Built once, under synchronization, on first use, so every getInstance call returns the same
     * manager.
     */
    private static final Lazy<ExpertCoreManager> INSTANCE = Lazy.newSynchronizedInstance(ExpertCoreManager::new);

    public static ExpertCoreManager getInstance() {
        return INSTANCE.get();
    }

    /**
     * Each of these lists is locked on itself. Readers get copies, so callers never hold the live
     * list.
     */
    private final List<ChatChannel> chatChannels = new ArrayList<>();
    private final List<Language> translationLanguages = new ArrayList<>();
    private final List<QueuedCustomer> pendingItems = new ArrayList<>();

    /**
     * Guarded by the translationLanguages monitor, not by this object. It is true from the start
     * of a refresh until onTranslationLanguages or onTranslationLanguagesFailed clears it.
     */
    private boolean translationUpdatePending;
    /**
     * These three fields are read and written only in synchronized methods or blocks on this
     * manager.
     */
    private String pendingRingingCustomerCode;
    private ChatChannel currentChatChannel;
    private Expert expert;

    public ExpertCoreManager() {
        super();
        BackgroundExecutor.execute(new DispatchTask(4));
    }

    /**
     * The old snapshot is taken before the removal and the new one after it, and observers hear
     * nothing when the channel was absent. The completion gets false in both cases.
     */
    public static void removeChatChannel(ChatChannel channel, Blocks.SimpleCompletion completion, ExpertCoreManager manager) {
        List<ChatChannel> channels = manager.chatChannels;
        synchronized (channels) {
            if (channels.contains(channel)) {
                List<ChatChannel> oldChannels = List.copyOf(channels);
                channels.remove(channel);
                List<ChatChannel> newChannels = List.copyOf(channels);
                manager.notifyObservers(new ChannelListNotification(manager, newChannels, oldChannels, 1));
            }
        }
        completion.execute(false);
    }

    /**
     * Static route to the base class handling, reached through the private helper at the end of
     * the class.
     */
    public static void forwardNetworkManagerChanged(ExpertCoreManager manager, ExpertNetworkManager networkManager) {
        manager.superOnNetworkManagerChanged(networkManager);
    }

    /**
     * Appends the unwrapped channel only if no equal channel is stored. The completion always
     * receives the wrapper, whether or not it was added.
     */
    public static void addChatChannel(ChatChannel2 channelWrapper, Blocks.Completion completion, ExpertCoreManager manager) {
        ChatChannel channel = channelWrapper.getChannel();
        List<ChatChannel> channels = manager.chatChannels;
        synchronized (channels) {
            if (!channels.contains(channel)) {
                List<ChatChannel> oldChannels = List.copyOf(channels);
                channels.add(channel);
                List<ChatChannel> newChannels = List.copyOf(channels);
                manager.notifyObservers(new ChannelListNotification(manager, newChannels, oldChannels, 1));
            }
        }
        completion.executeWithResult(channelWrapper);
    }

    /**
     * List.equals depends on order, so the same customers in a new order still replace the stored
     * list. For example, [A, B] against [B, A] fires a notification of kind 0, while the channel
     * helpers use kind 1.
     */
    public static void updatePendingItems(ExpertCoreManager manager, List<QueuedCustomer> items) {
        List<QueuedCustomer> existing = manager.pendingItems;
        synchronized (existing) {
            if (!existing.equals(items)) {
                List<QueuedCustomer> newItems = List.copyOf(items);
                List<QueuedCustomer> oldItems = List.copyOf(existing);
                existing.clear();
                existing.addAll(items);
                manager.notifyObservers(new ChannelListNotification(manager, newItems, oldItems, 0));
            }
        }
    }

    /**
     * Uses deeplyEquals rather than equals, so a channel whose contents changed counts as a change
     * even when equals would not notice. Arrays.asList only wraps the array, but addAll copies its
     * elements into the stored list.
     */
    public static void replaceChatChannels(ChatChannel[] newChannels, Blocks.SimpleCompletion completion, ExpertCoreManager manager) {
        List<ChatChannel> list = Arrays.asList(newChannels);
        List<ChatChannel> channels = manager.chatChannels;
        synchronized (channels) {
            // Same size and pairwise deep-equal (two nulls count as equal).
            boolean equal = channels.size() == list.size();
            for (int i = 0; equal && i < channels.size(); i++) {
                ChatChannel current = channels.get(i);
                ChatChannel other = list.get(i);
                if (current == null || other == null) {
                    equal = current == other;
                } else {
                    equal = current.deeplyEquals(other);
                }
            }
            if (!equal) {
                List<ChatChannel> newList = List.copyOf(list);
                List<ChatChannel> oldList = List.copyOf(channels);
                channels.clear();
                channels.addAll(list);
                manager.notifyObservers(new ChannelListNotification(manager, newList, oldList, 1));
            }
        }
        completion.execute(false);
    }

    /**
     * Connects first. The success step gets this manager's executor, the expert and the
     * completion, and a connection failure is handed to ResponseHandler with the same completion.
     */
    public final void loginExpert(Expert expert, Blocks.Completion completion) {
        Executor executor = getExecutor();
        connect(new Blocks.SimpleCompletion(
            new ActionBlock(17, executor, expert, completion),
            new ResponseHandler(1, completion)
        ));
    }

    /**
     * If the executor cannot run the sync block, CompletionFailureBlock passes the failure to the
     * caller's completion.
     */
    public final void syncChatChannels(boolean force, boolean fetchMessages, Blocks.SimpleCompletion completion) {
        Executor executor = getExecutor();
        executor.execute(new SyncChatChannelsBlock(completion, executor, fetchMessages, force), new CompletionFailureBlock(completion, 1));
    }

    /**
     * Copy made under the list's lock, so a caller can iterate it while other threads edit the
     * channels.
     */
    public final ArrayList getChatChannels() {
        List<ChatChannel> channels = chatChannels;
        synchronized (channels) {
            return new ArrayList<>(channels);
        }
    }

    public final ArrayList getTranslationLanguages() {
        List<Language> languages = translationLanguages;
        synchronized (languages) {
            return new ArrayList<>(languages);
        }
    }

    /**
     * Synchronized on this object, the same lock setExpert holds when it writes the field.
     */
    public final synchronized Expert getExpert() {
        return expert;
    }

    public final ArrayList getPendingItems() {
        List<QueuedCustomer> items = pendingItems;
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public final synchronized String getPendingRingingCustomerCode() {
        return pendingRingingCustomerCode;
    }

    /**
     * A null channel does nothing. The batch is 50 unless the persisted syncing_status flags this
     * channel's identifier, in which case it is the unread count. So a flagged channel with 0
     * unread returns here before any logging, and an unflagged one fetches 50.
     */
    public final void fetchInitialMessages(ChatChannel channel) {
        if (channel == null) return;
        String channelCode = channel.getIdentifier();

        int batchSize = BATCH_SIZE;
        if (JsonUtils.getFlag(PersistenceManager.getJsonObject("expert.chat_channels.syncing_status"), channelCode, false)) {
            batchSize = channel.getUnreadMessagesCount();
        }

        if (batchSize == 0) return;

        LogTagSupplier logTag = getLogTag();
        Logger2.info(logTag, "Fetching chat channel messages initial batch.");

        // On success TaskBlock gets the channel. On failure the error is only logged.
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
            new TaskBlock(logTag, 17, channel),
            new LoggingFailureBlock(logTag, 5)
        );
        // A failure to run the fetch goes into the same completion, so it is logged too.
        getExecutor().execute(
            new FetchInitialMessagesBlock(channel, batchSize, completion, 3),
            new CompletionFailureBlock(completion, 1)
        );
    }

    /**
     * These overrides build this manager's observer, executor, network manager, connection state
     * and observer set, each one bound to this instance except the observer set.
     */
    @Override
    public final ExpertObserver createActionCompletion() {
        return new ExpertObserver(this);
    }

    @Override
    public final Executor createExecutor() {
        return new Executor<>(this);
    }

    @Override
    public final NetworkManager createNetworkManager(Uri uri) {
        return new ExpertNetworkManager(uri, this);
    }

    @Override
    public final ConnectionState createConnectionState() {
        return new ConnectionState(this);
    }

    @Override
    public final Observers createObservers() {
        return new Observers();
    }

    @Override
    public final void onChatRoomMessage(NetworkManager manager, ChatRoomMessage2 message, StringPersistTask task) {
        ChatRoomMessage data = message.getData();
        boolean important = message.isImportant();
        String urlRef = message.getUrlRef();
        task.complete();
        getExecutor().execute(new StartAssistanceBlock(data, urlRef, important, 1), null);
    }

    /**
     * Stores a chat room message the server delivered, then tells the observers about it with its
     * link and importance, as the customer's manager does.
     */
    public final void startAssistance(ChatRoomMessage message, String urlRef, boolean important) {
        // Saves first, so the stored message exists before the block runs. Unlike
        // onChatRoomMessage, the block runs directly on the calling thread with kind 0.
        ChatRoomsStore.saveMessage(message, true, null);
        new StartAssistanceBlock(message, urlRef, important, 0).a_5(this);
    }

    @Override
    public final void onNetworkManagerChanged(NetworkManager manager) {
        // The cast throws ClassCastException for any manager that is not an ExpertNetworkManager.
        ExpertNetworkManager networkManager = (ExpertNetworkManager) manager;
        getExecutor().execute(new CompositeBlock(this, 12, networkManager), null);
    }

    @Override
    public final void onNamedValue(NetworkManager manager, NamedValue namedValue, StringPersistTask task) {
        // The persist task is completed before observers are told about the value.
        task.complete();
        notifyObservers(new ResultBlock(this, namedValue, 10));
    }

    @Override
    public final void onTranslationSettings(NetworkManager manager, TranslationSettings settings) {
        notifyObservers(new ResultBlock(this, settings, 9));
    }

    @Override
    public final ExecutorState getExecutorState() {
        // The network manager must also be an ApiProvider, or this cast throws.
        return (ApiProvider) getNetworkManager();
    }

    @Override
    public final String getManagerName() {
        return "ExpertCoreManager";
    }

    @Override
    public final void onUserChanged() {
        // setExpert triggers this whenever the stored expert changes.
        getExecutor().execute(new ExpertCallbackRouter(21), null);
    }

    /**
     * Equal channels return at once. This method holds this object's lock and then takes the
     * channel list's lock, in that order.
     */
    public final synchronized void setCurrentChatChannel(ChatChannel channel) {
        ChatChannel old = currentChatChannel;
        if (Objects.equals(old, channel)) return;
        currentChatChannel = channel;

        // This runs before the unread count is reset below, because a syncing channel uses that
        // count as its batch size. If the count were reset first, that channel would fetch
        // nothing.
        fetchInitialMessages(channel);

        if (channel != null) {
            String channelCode = channel.getIdentifier();
            List<ChatChannel> userChannels = chatChannels;
            synchronized (userChannels) {
                ChatChannel userChannel = null;
                Iterator<ChatChannel> it;
                ChatChannel each;
                for (it = userChannels.iterator(); it.hasNext(); ) {
                    each = it.next();
                    // Finds the stored channel with the same identifier, which may be a different
                    // object from the one passed in, and resets its unread count.
                    if (each.getIdentifier().equals(channelCode)) {
                        userChannel = each;
                        break;
                    }
                }

                if (userChannel != null) {
                    userChannel.setUnreadMessagesCount(0);
                    notifyObservers(new SessionBlock(this, userChannel));
                }
            }
        }
        // Sent on every change, including a change to null, and carries both the new and the old
        // channel.
        notifyObservers(new SessionBlock(this, channel, old, 0));
    }

    /**
     * Returns the first stored channel whose identifier matches, or null when none does.
     */
    public final ChatChannel findChatChannel(String code) {
        List<ChatChannel> channels = chatChannels;
        synchronized (channels) {
            for (ChatChannel each : channels) {
                if (each.getIdentifier().equals(code)) {
                    return each;
                }
            }
            return null;
        }
    }

    @Override
    public final void onCallStarted() {
        getExecutor().execute(new ExpertCallbackRouter(20), null);
    }

    @Override
    public final void onCallEnded() {
        Executor executor = getExecutor();
        // Step 4 falls to the default branch of ManagerStepBlock, which logs the stored expert in
        // again when one is set.
        executor.execute(new ManagerStepBlock(executor, 4), null);
    }

    @Override
    public final void sync(Blocks.SimpleCompletion completion) {
        // A plain sync that neither forces a refresh nor fetches messages.
        syncChatChannels(false, false, completion);
    }

    /**
     * When the value really changes, it queues the user-changed work, notifies observers with kind
     * 2, and then asks for translation languages for the new expert. The call below re-enters this
     * lock through getExpert.
     */
    public final synchronized void setExpert(Expert expert2) {
        Expert old = expert;
        if (!Objects.equals(old, expert2)) {
            expert = expert2;
            onUserChanged();
            notifyObservers(new SessionBlock(this, expert2, old, 2));
            updateChatTranslationLanguages();
        }
    }

    public final synchronized void setPendingRingingCustomerCode(String code) {
        String old = pendingRingingCustomerCode;
        // Only an actual change is stored and logged.
        if (!Objects.equals(old, code)) {
            pendingRingingCustomerCode = code;
            Logger2.debug(this, String.format(Locale.US, "Pending ringing customer code changed. [new = '%s'; old = '%s']", code, old));
        }
    }

    /**
     * Replaces the stored languages and clears the pending flag under the same monitor, so the
     * next updateChatTranslationLanguages can start. The languages list must not be null, because
     * size is read for the log.
     */
    public static void onTranslationLanguages(ExpertCoreManager manager, List<Language> languages) {
        Locale locale = Locale.US;
        Logger2.info(manager, String.format(locale, "Chat translation languages updated. [count = '%d']", languages.size()));
        List<Language> existing = manager.translationLanguages;
        synchronized (existing) {
            Utilities.replaceContents(existing, languages);
            manager.translationUpdatePending = false;
        }
    }

    public final void onTranslationLanguagesFailed() {
        Logger2.error(this, "Failed to update chat translation languages.");
        List<Language> languages = translationLanguages;
        synchronized (languages) {
            // Clearing the flag lets a later call try again after a failure.
            translationUpdatePending = false;
        }
    }

    public final boolean isTranslationLanguagesEmpty() {
        List<Language> languages = translationLanguages;
        synchronized (languages) {
            return languages.isEmpty();
        }
    }

    public final void fetchCurrentChannelMessages(Blocks.SimpleCompletion completion) {
        // Read under this object's lock. With no current channel, the completion gets true and
        // nothing is queued.
        ChatChannel channel;
        synchronized (this) {
            channel = currentChatChannel;
        }
        if (channel == null) {
            completion.execute(true);
            return;
        }

        Executor executor = getExecutor();
        // A failure to run the fetch is passed to the caller's completion.
        executor.execute(
            new FetchChannelMessagesBlock(1, channel, completion, executor),
            new CompletionFailureBlock(completion, 1)
        );
    }

    public final void updateChatTranslationLanguages() {
        List<Language> languages = translationLanguages;
        // The check and the set happen under one lock, so of two concurrent callers only one sends
        // a request.
        synchronized (languages) {
            if (translationUpdatePending) return;
            translationUpdatePending = true;
        }

        Expert expert = getExpert();
        // Every early exit has to call onTranslationLanguagesFailed, or the flag would stay set
        // and no later refresh would ever run. For example, an expert with an empty webToken sets
        // the flag, clears it again and sends nothing.
        if (expert == null) {
            ErrorFactory.build(ErrorCode.MISSING_DATA, "Failed to update chat translation languages: missing expert.", null);
            onTranslationLanguagesFailed();
            return;
        }

        String webToken = expert.webToken;
        if (TextUtils.isEmpty(webToken)) {
            ErrorFactory.build(ErrorCode.MISSING_DATA, "Failed to update chat translation languages: missing expert webToken.", null);
            onTranslationLanguagesFailed();
            return;
        }

        Logger2.info(this, "Updating chat translation languages.");
        NetworkManager networkManager = (ExpertNetworkManager) getNetworkManager();
        String expertId = expert.uniqueID;
        Blocks.Completion completion = new Blocks.Completion<>(
            new SessionBlock(this, 3),
            new SessionBlock(this, 4)
        );
        // Runs on the network manager's own executor, not the manager's, with a ResponseHandler
        // that routes run failures to the same completion.
        networkManager.getExecutor().execute(
            new NetworkRequestBlock(expertId, webToken, completion, 8),
            new ResponseHandler(1, completion)
        );
    }

    // Lets the static callback reach the base implementation.
    private void superOnNetworkManagerChanged(NetworkManager manager) {
        super.onNetworkManagerChanged(manager);
    }
}
