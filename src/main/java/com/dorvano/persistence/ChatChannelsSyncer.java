/*
 * Pushes chat channel messages from ChatChannelsStore to the server through a single lazily
 * created syncer. start sets the running flag, registers the syncer as a store observer and queues
 * an immediate sync; each store change queues another; stop clears the flag, unregisters and
 * cancels queued syncs. sendPending loads messages from the store, runs one FragmentTask operation
 * per message on the send queue, waits for them all, and schedules another sync 10 seconds later
 * if any reported failure. sendChannelMessage checks the signed-in expert and the message's room
 * and content, then hands an image or text request to the network manager's executor, reporting
 * every outcome through one completion.
 */
package com.dorvano.persistence;

import android.graphics.Bitmap;
import android.text.TextUtils;

import api.ApiProvider;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ChatMessageSender2;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.activities.ExpertSessionCallback;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentTask;
import com.dorvano.client.layout.fragments.customer.HookedBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageType;
import com.dorvano.roots.AudioComponent;


import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ChatChannelsSyncer extends AudioComponent implements ChatChannelsObserver {

    public static final String CHAT_O2O_TYPE = "chatO2O";

    /**
     * One shared instance, created on first use under synchronization; start and stop both act on
     * it.
     */
    private static final Lazy<ChatChannelsSyncer> INSTANCE = Lazy.newSynchronizedInstance(new PersistenceDispatcher(2));

    /**
     * Held weakly, so the syncer does not keep the app delegate reachable; sendChannelMessage
     * sends nothing while it is unset or cleared.
     */
    private static WeakReference<PersistenceMarker> sDelegate;

    /**
     * Guarded by the instance's monitor; scheduleSync returns early while it is false.
     */
    private boolean running;
    private final OperationQueue sendQueue = OperationQueue.n(0, "ChatChannelsSyncer.send");
    /**
     * stop cancels only this queue; operations already on the send queue keep running.
     */
    private final OperationQueue syncQueue = OperationQueue.n(1, "ChatChannelsSyncer.sync");

    /**
     * Takes a weak reference so a queued call does nothing once the syncer is gone. It blocks the
     * calling thread twice: until the store load finishes, and until every send operation has
     * finished.
     */
    public static void sendPending(WeakReference<ChatChannelsSyncer> weakSyncer) {

        ChatChannelsSyncer chatChannelsSyncer = weakSyncer.get();

        if (chatChannelsSyncer == null) {
            return;
        }

        // Collects the pending messages from the store.
        ArrayList messages = new ArrayList<>();
        // Started here and handed to the collecting block; waitUntilFinished below blocks until it
        // is finished.
        AsynchronousOperation loadOperation = new AsynchronousOperation();
        loadOperation.start();
        ListCollectingBlock collectingBlock = new ListCollectingBlock(messages, loadOperation, 0);

        // Stays true when the load returns no messages, so an empty store never schedules a retry.
        boolean success = true;

        ChatChannelsStore.loadMessages(0, collectingBlock, null, false, true);
        loadOperation.waitUntilFinished();

        if (messages.size() != 0) {
            OperationQueue operationQueue = chatChannelsSyncer.sendQueue;
            // One-element array shared by every FragmentTask so they can all report into it; it
            // starts true, and if it ends false a sync is scheduled in 10 seconds.
            boolean[] results = {true};
            LogTagSupplier tagSupplier = chatChannelsSyncer.getLogTag();

            int size = messages.size();
            for (int i = 0; i < size; i++) {
                ChatMessage chatMessage = (ChatMessage) messages.get(i);

                // The hook is filled with the operation after it is built, so the task and its
                // completion can reach the operation that wraps them.
                Hook hook = new Hook<>();

                Operation operation = new AsynchronousBlockOperation(
                        new FragmentTask(tagSupplier, chatMessage, results, hook));

                operation.setCompletion(new HookedBlock(hook, 13));

                hook.set(operation);

                operationQueue.addOperation(operation, false);
            }

            // Waits for every send so the value in results is final before it is read.
            operationQueue.waitUntilAllOperationsAreFinished();
            success = results[0];
        }

        if (!success) {
            // The delay is in seconds: scheduleSync turns 10 into a 10000 ms post.
            chatChannelsSyncer.scheduleSync(10L);
        }
    }

    /**
     * Every outcome, including each validation failure, goes through one completion. The checks
     * run in the order delegate, expert, user name, web token, then room and content; the first
     * one that fails ends the call.
     */
    public static void sendChannelMessage(LogTagSupplier logTagSupplier,
                                          ChatMessage chatMessage,
                                          boolean[] storeResult,
                                          Hook disposableHook) {

        String logTag = logTagSupplier.get();

        // Wraps the caller's result array and hook; both the no-delegate path and the completion
        // blocks report to it.
        CompositeBlock compositeBlock =
                new CompositeBlock(storeResult, 24, disposableHook);

        // Without an app delegate the message is not sent; an ActionBlock carrying the composite
        // block is queued on the background queue instead.
        if (Utilities.unwrapObject(sDelegate) == null) {
            OperationQueue.getBackgroundQueue().addOperation(new ActionBlock(10, compositeBlock));
            return;
        }

        String messageKey = chatMessage.getKey();

        // Built once and shared by every exit below, so each failure and the network response
        // reach the caller through the same pair of blocks.
        Blocks.Completion completion = new Blocks.Completion<>(
                new ChatChannelSyncBlock(messageKey, chatMessage, logTag, compositeBlock),
                new ChatChannelSyncBlock(logTag, messageKey, chatMessage, compositeBlock));

        Expert expert = ExpertCoreManager.getInstance().getExpert();

        if (expert == null) {
            completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(
                    com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing expert."), true);
            return;
        }

        String userName = expert.userName;

        if (TextUtils.isEmpty(userName)) {
            completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(
                    com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing expert name."), true);
            return;
        }

        String webToken = expert.webToken;

        if (TextUtils.isEmpty(webToken)) {
            completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(
                    com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing webToken."), true);
            return;
        }

        ExpertNetworkManager networkManager = (ExpertNetworkManager) (ApiProvider)
                ExpertCoreManager.getInstance().getNetworkManager();

        MessageType messageType = chatMessage.getType();

        // Image messages need a room ID and a bitmap; a missing Image object and an Image without
        // a bitmap both fail as "Missing image.".
        if (messageType == MessageType.IMAGE) {

            if (chatMessage.getType() != MessageType.IMAGE) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type.", null), false);
                return;
            }

            String roomId = chatMessage.getRoomId();

            if (TextUtils.isEmpty(roomId)) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.MISSING_DATA, "Missing room ID.", null), true);
                return;
            }

            Image image = chatMessage.getImage();

            Bitmap bitmap = image == null ? null : image.getImage();

            if (bitmap == null) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.MISSING_DATA, "Missing image.", null), true);
                return;
            }

            LogTagSupplier supplier = networkManager.getLogTag();

            // The request and the ResponseHandler both get the completion, which is the only path
            // back to the caller.
            networkManager.getExecutor().execute(new ChatMessageSender2(userName,
                            webToken, roomId, bitmap, chatMessage, supplier, image, completion),
                    new ResponseHandler(1, completion));

            return;
        }

        // Text messages need a room ID and non-empty text; TextUtils.isEmpty treats null and an
        // empty string alike.
        if (messageType == MessageType.TEXT) {

            if (chatMessage.getType() != MessageType.TEXT) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type.", null), false);
                return;
            }

            String roomId = chatMessage.getRoomId();

            if (TextUtils.isEmpty(roomId)) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.MISSING_DATA, "Missing room ID.", null), true);
                return;
            }

            String text = chatMessage.getText();

            if (TextUtils.isEmpty(text)) {
                completion.executeWithError(ErrorFactory.create(
                        ErrorCode.MISSING_DATA, "Missing text.", null), true);
                return;
            }

            LogTagSupplier supplier = networkManager.getLogTag();

            networkManager.getExecutor().execute(
                    new ExpertSessionCallback(roomId, text, chatMessage, supplier, completion),
                    new ResponseHandler(1, completion));

            return;
        }

        // Any other type, including a null type, fails with WRONG_TYPE.
        completion.executeWithError(ErrorFactory.create(
                ErrorCode.WRONG_TYPE, "Unsupported chat channel message type.", null), true);
    }

    public static void setAppDelegate(AppDelegate appDelegate) {
        sDelegate = Utilities.weakWrapObject(appDelegate);
    }

    /**
     * A second call while running returns before registering the observer again. The flag is set
     * under the lock, but the observer registration and the first sync happen outside it.
     */
    public static void start() {

        ChatChannelsSyncer chatChannelsSyncer = INSTANCE.get();

        synchronized (chatChannelsSyncer) {
            if (chatChannelsSyncer.running) {
                return;
            }

            chatChannelsSyncer.running = true;
        }

        Logger2.info(chatChannelsSyncer, "Started.");

        ChatChannelsStore.addObserver(chatChannelsSyncer);

        chatChannelsSyncer.scheduleSync(0L);
    }

    /**
     * Only the sync queue is cancelled here; sends already queued are left to finish.
     */
    public static void stop() {

        ChatChannelsSyncer chatChannelsSyncer = INSTANCE.get();

        synchronized (chatChannelsSyncer) {

            if (!chatChannelsSyncer.running) {
                return;
            }

            chatChannelsSyncer.running = false;
        }

        ChatChannelsStore.removeObserver(chatChannelsSyncer);

        chatChannelsSyncer.syncQueue.cancelAllOperations();

        Logger2.info(chatChannelsSyncer, "Stopped.");
    }

    @Override
    public final void onChatChannelsChanged() {
        // Each store change asks for an immediate sync, which replaces any sync still waiting on
        // the sync queue.
        scheduleSync(0L);
    }

    @Override
    public final String getTagName() {
        return "ChatChannelsSyncer";
    }

    /**
     * The delay is in seconds. A positive delay posts a runnable to the background executor after
     * delay * 1000 ms, so 10 becomes 10000 ms. Zero or a negative delay cancels every queued sync
     * and enqueues one new sync operation, so a burst of change notifications leaves a single sync
     * waiting.
     */
    public final void scheduleSync(long delay) {

        synchronized (this) {
            if (!running) {
                return;
            }
        }

        // The weak reference lets posted work find the syncer without keeping it reachable.
        WeakReference<ChatChannelsSyncer> weakSyncer = new WeakReference<>(this);

        if (delay > 0L) {
            BackgroundExecutor.postDelayed(
                    new WeakTaskRunnable(weakSyncer, 0), delay * 1000L);
            return;
        }

        OperationQueue operationQueue = syncQueue;
        operationQueue.cancelAllOperations();
        operationQueue.addOperation(new WeakActionBlock(weakSyncer, 7));
    }
}
