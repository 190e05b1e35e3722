/*
 * Sends locally stored chat messages to the server and retries when sending fails, through one
 * lazily created instance that static start and stop switch on and off. Starting registers the
 * instance as an observer of ChatRoomsStore and schedules an immediate sync; every success or
 * failure callback then asks for another immediate sync. A sync run, syncRoomMessages, queues one
 * ImageTask per pending message on sendQueue, blocks until that queue drains, and reschedules
 * itself with a delay if any task reported failure. The started flag, read and written under the
 * instance's monitor, gates all scheduling, so nothing is queued after stop.
 */
package com.dorvano.persistence;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EmptyStorage extends com.dorvano.roots.AudioComponent implements StorageCallback {
    public static final String CHAT = "chat";
    /**
     * Held weakly, so the delegate can be collected; while it is null, queued ImageTasks make no
     * requests.
     */
    private static WeakReference<PersistenceMarker> delegate;
    private static final Lazy<EmptyStorage> instance = Lazy.newSynchronizedInstance(new PersistenceDispatcher(5));
    /**
     * Guarded by this instance's monitor; start, stop and scheduleSync each read or write it only
     * inside a synchronized block.
     */
    private boolean started;
    private final OperationQueue sendQueue = OperationQueue.n(0, "ChatRoomsSyncer.send");
    private final OperationQueue syncQueue = OperationQueue.n(1, "ChatRoomsSyncer.sync");

    /**
     * Expects a weak reference to the syncer and a hook holding the operation running this method,
     * and does nothing once the syncer has been collected. It blocks its thread until every
     * message operation it queued has finished.
     */
    public static void syncRoomMessages(WeakReference reference, Hook hook) {
        EmptyStorage chatRoomsSyncer = (EmptyStorage) reference.get();
        if (chatRoomsSyncer != null) {
            LogTagSupplier logTag = chatRoomsSyncer.getLogTag();
            OperationQueue sendQueue = chatRoomsSyncer.sendQueue;
            // Starts true and is shared by every task in this run; only a false value after the
            // wait leads to a retry.
            AtomicBoolean allSucceeded = new AtomicBoolean(true);
            // Messages from this query are sent in ImageTask mode 0, while those from the second
            // query use mode 1, which pushes their state through saveSettings.
            ArrayList messages = ChatRoomsStore.queryMessages(null, 0, false, true, false);
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                ChatRoomMessage message = (ChatRoomMessage) messages.get(i);
                Hook operationHook = new Hook<>();
                Operation operation = new AsynchronousBlockOperation(new ImageTask(logTag, message, allSucceeded, operationHook, 0));
                // The hook is filled before the operation is queued, so the task and its
                // completion block can reach the operation that wraps them.
                operationHook.set(operation);
                operation.setCompletion(new com.dorvano.client.layout.fragments.customer.HookedBlock(operationHook, 17));
                sendQueue.addOperation(operation, false);
            }

            ArrayList stateMessages = ChatRoomsStore.queryMessages(null, 0, false, false, true);
            int stateSize = stateMessages.size();
            for (int i = 0; i < stateSize; i++) {
                ChatRoomMessage message = (ChatRoomMessage) stateMessages.get(i);
                Hook operationHook = new Hook<>();
                Operation operation = new AsynchronousBlockOperation(new ImageTask(logTag, message, allSucceeded, operationHook, 1));
                operationHook.set(operation);
                operation.setCompletion(new com.dorvano.client.layout.fragments.customer.HookedBlock(operationHook, 14));
                sendQueue.addOperation(operation, false);
            }

            // The flag is read only after this returns, so it reflects every queued operation, not
            // just the first to finish.
            sendQueue.waitUntilAllOperationsAreFinished();
            // Retry later when something failed and the sync operation is still alive.
            if (!allSucceeded.get()) {
                // stop cancels syncQueue, so a cancelled sync operation means the syncer was
                // stopped and must not retry.
                Operation operation = (Operation) hook.get();
                if (operation != null && !operation.isCanceled()) {
                    chatRoomsSyncer.scheduleSync(5L);
                }
            }
        }
    }

    public static PersistenceMarker getDelegate() {
        return Utilities.unwrapObject(delegate);
    }

    public static void setAppDelegate(AppDelegate delegate) {
        EmptyStorage.delegate = Utilities.weakWrapObject(delegate);
    }

    /**
     * The check-and-set happens under the lock, so concurrent calls register the observer and
     * schedule the first sync only once.
     */
    public static void start() {
        EmptyStorage chatRoomsSyncer = instance.get();
        synchronized (chatRoomsSyncer) {
            if (chatRoomsSyncer.started) {
                return;
            }

            chatRoomsSyncer.started = true;
        }

        Logger2.log(chatRoomsSyncer, "Started.");
        ChatRoomsStore.addObserver(chatRoomsSyncer);
        chatRoomsSyncer.scheduleSync(0L);
    }

    /**
     * Only syncQueue is cancelled; operations already on sendQueue are left running.
     */
    public static void stop() {
        EmptyStorage chatRoomsSyncer = instance.get();
        synchronized (chatRoomsSyncer) {
            if (!chatRoomsSyncer.started) {
                return;
            }

            chatRoomsSyncer.started = false;
        }

        ChatRoomsStore.removeObserver(chatRoomsSyncer);
        chatRoomsSyncer.syncQueue.cancelAllOperations();
        Logger2.log(chatRoomsSyncer, "Stopped.");
    }

    @Override
    public final void onSuccess() {
        this.scheduleSync(0L);
    }

    @Override
    public final void onFailure() {
        this.scheduleSync(0L);
    }

    @Override
    public final String getTagName() {
        return "ChatRoomsSyncer";
    }

    /**
     * A delayed request adds to whatever is already queued, but an immediate request first cancels
     * every pending operation on syncQueue, delayed ones included, so a burst of immediate
     * requests leaves one queued sync.
     */
    public final void scheduleSync(long delay) {
        synchronized (this) {
            if (!started) {
                return;
            }
        }
        OperationQueue syncQueue = this.syncQueue;
        // Queued blocks get only a weak reference, so they do not keep the syncer reachable.
        WeakReference reference = new WeakReference<>(this);
        // A delayed sync waits for a timer operation running on the main queue.
        if (delay > 0L) {
            Hook hook = new Hook<>();
            Operation delayOperation = new AsynchronousBlockOperation(new DelayBlock(hook, delay));
            hook.set(delayOperation);
            delayOperation.setCompletion(new com.dorvano.client.layout.fragments.customer.HookedBlock(hook, 15));
            Operation syncOperation = new BlockOperation(new com.dorvano.assistance.drawings.shapes.flat.ReferenceBlock(reference, 8));
            // The dependency is set before either operation is queued, so the sync cannot start
            // before the delay operation finishes, even though it joins syncQueue first.
            syncOperation.addDependency(delayOperation);
            syncQueue.addOperation(syncOperation, false);
            OperationQueue.getBackgroundQueue().addOperation(delayOperation, false);
            return;
        }
        Hook hook = new Hook<>();
        Operation operation = new BlockOperation(new com.dorvano.client.layout.fragments.customer.ReferenceHookBlock(reference, hook, 1));
        hook.set(operation);
        operation.setCompletion(new com.dorvano.client.layout.fragments.customer.HookedBlock(hook, 16));
        syncQueue.cancelAllOperations();
        syncQueue.addOperation(operation, false);
    }
}
