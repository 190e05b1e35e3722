package com.dorvano.persistence;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.Handlers;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends unsent chat messages and pending message-state changes through the
 * delegate. A new pass starts whenever the store reports inserted or updated messages.
 */
public class ChatRoomsSyncer extends AppObject implements ChatRoomsStore.Observer
{
    //
    // Interface
    //

    public interface Delegate
    {
        void onChatRoomsSyncerSendChatMessage(String keyTag, OldChatMessage message, Blocks.Completion<OldChatMessage> completion);
        void onChatRoomsSyncerSendChatMessageState(OldChatMessage message, Blocks.SimpleCompletion completion);
    }

    //
    // Fields (Static)
    //

    private static final String IMAGE_STORE_DOMAIN = "chat";
    private static final Lazy<ChatRoomsSyncer> SHARED_INSTANCE = Lazy.newSynchronizedInstance(ChatRoomsSyncer::new);
    /**
     * Held weakly so the syncer does not keep the delegate alive. While no delegate is set, every
     * send and state update reports failure.
     */
    private static WeakReference<Delegate> delegate;

    //
    // Interface (Static)
    //

    public static Delegate getDelegate()
    {
        return Utilities.unwrapObject(delegate);
    }

    public static void setDelegate(Delegate delegate)
    {
        ChatRoomsSyncer.delegate = Utilities.weakWrapObject(delegate);
    }

    //
    // Private Interface (Static)
    //

    @NonNull
    private static ChatRoomsSyncer getSharedInstance()
    {
        return SHARED_INSTANCE.get();
    }

    //
    // Fields
    //

    private boolean isStarted;
    /**
     * sendQueue is concurrent, so the messages of one pass upload in parallel. syncQueue is
     * serial, so at most one pass runs at a time.
     */
    private final OperationQueue sendQueue, syncQueue;

    //
    // Constructor
    //

    protected ChatRoomsSyncer()
    {
        String identifier = getClass().getSimpleName();
        this.sendQueue = OperationQueue.newConcurrentQueue(identifier + ".send");
        this.syncQueue = OperationQueue.newSerialQueue(identifier + ".sync");
    }

    //
    // Interface
    //

    public static void start()
    {
        ChatRoomsSyncer syncer = getSharedInstance();
        // The flag is flipped under the lock so that concurrent start calls register the observer
        // and start syncing only once.
        synchronized(syncer)
        {
            if(syncer.isStarted)
            {
                return;
            }
            syncer.isStarted = true;
        }
        Logger.logInfo(syncer.getLogTag(), "Started.");
        ChatRoomsStore.addObserver(syncer);
        syncer.startSyncing();
    }

    public static void stop()
    {
        ChatRoomsSyncer syncer = getSharedInstance();
        synchronized(syncer)
        {
            if(!syncer.isStarted)
            {
                return;
            }
            syncer.isStarted = false;
        }

        // The flag is already cleared here, so a startSyncing call from a late store event returns
        // without queuing a pass.
        ChatRoomsStore.removeObserver(syncer);
        syncer.stopSyncing();
        Logger.logInfo(syncer.getLogTag(), "Stopped.");
    }

    //
    // Private Interface (Static)
    //

    private static void syncMessage(String keyTag, @NonNull OldChatMessage message,
            @NonNull Blocks.BlockWithBoolean completionBlock)
    {
        Delegate delegate = getDelegate();
        if(delegate == null)
        {
            // Failure is reported on the background queue, not inside this call, just as it would
            // be on the delegate path.
            OperationQueue.getBackgroundQueue().addOperation(() -> completionBlock.execute(false));
            return;
        }

        // Captured before sending because the server result carries a new identifier. The stored
        // image file and the local row are still keyed by this old one.
        String oldIdentifier = message.getUniqueID();
        delegate.onChatRoomsSyncerSendChatMessage(keyTag, message, new Blocks.Completion<>((result) ->
        {
            String newIdentifier = result.getUniqueID();
            if(result.getDataType() == OldChatMessage.Type.IMAGE)
            {
                try
                {
                    ImagesStore.moveImage(AppRoot.getSharedContext(), oldIdentifier, IMAGE_STORE_DOMAIN,
                            newIdentifier, IMAGE_STORE_DOMAIN);
                }
                catch(com.jackfelle.jfkit.data.Error error)
                {
                    String format = "Failed to move image after syncing. [newIdentifier = '%s'; oldIdentifier = '%s']";
                    Logger.logWarning(keyTag, String.format(Locale.US, format, newIdentifier, oldIdentifier), error);
                }
            }
            OldChatMessage oldMessage = message;

            Blocks.Block completion = () -> ChatRoomsStore.insertMessage(result, () ->
            {
                String format = "Chat message synced. [newIdentifier = '%s'; oldIdentifier = '%s']";
                Logger.logInfo(keyTag, String.format(Locale.US, format, newIdentifier, oldIdentifier));
                completionBlock.execute(true);
            });
            // The local row is removed before the server copy is inserted. Success is reported
            // only after both steps complete.
            ChatRoomsStore.removeMessage(oldMessage, completion);
        }, (error) ->
        {
            String format = "Failed to sync chat message. [identifier = '%s']";
            Logger.logError(keyTag, String.format(Locale.US, format, oldIdentifier), error);

            // Messages without content can never be sent, so they are dropped.
            boolean shouldDelete;
            OldChatMessage.Type dataType = message.getDataType();
            if(dataType == OldChatMessage.Type.IMAGE)
            {
                shouldDelete = (message.getImage() == null);
            }
            else if(dataType == OldChatMessage.Type.TEXT)
            {
                shouldDelete = Strings.isNullOrEmptyString(message.getText());
            }
            else
            {
                shouldDelete = false;
            }
            if(shouldDelete)
            {
                String warningFormat = "Deleting corrupted chat message. [identifier = '%s']";
                Logger.logWarning(keyTag, String.format(Locale.US, warningFormat, oldIdentifier));

                ChatRoomsStore.removeMessage(message);
            }

            // The pass counts this as a failure even when the message was deleted, so a retry
            // follows.
            completionBlock.execute(false);
        }));
    }

    private static void syncMessageState(String keyTag, @NonNull OldChatMessage message,
            @NonNull Blocks.BlockWithBoolean completionBlock)
    {
        Delegate delegate = getDelegate();
        if(delegate == null)
        {
            OperationQueue.getBackgroundQueue().addOperation(() -> completionBlock.execute(false));
            return;
        }

        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(() ->
        {
            // Cleared before the message is written back, so the stored copy records that its
            // state was sent.
            message.setShouldUpdateStateOnServer(false);

            Blocks.Block completion_ = () ->
            {
                String format = "Chat message state synced. [identifier = '%s']";
                Logger.logInfo(keyTag, String.format(Locale.US, format, message.getUniqueID()));
                completionBlock.execute(true);
            };
            ChatRoomsStore.insertMessage(message, completion_);
        }, (error) ->
        {
            String format = "Failed to sync chat message state. [identifier = '%s']";
            Logger.logError(keyTag, String.format(Locale.US, format, message.getUniqueID()), error);
            completionBlock.execute(false);
        });
        delegate.onChatRoomsSyncerSendChatMessageState(message, completion);
    }

    //
    // Protected Interface
    //

    protected void startSyncing()
    {
        startSyncing(0);
    }

    // The delay is expressed in seconds.
    protected void startSyncing(long delay)
    {
        // Does nothing once stopped, which also ends the 5-second retry loop.
        synchronized(this)
        {
            if(!this.isStarted)
            {
                return;
            }
        }

        // Queued blocks hold the syncer weakly so they do not keep it alive.
        WeakReference<ChatRoomsSyncer> weakSyncer = new WeakReference<>(this);
        if(delay > 0)
        {
            // The hook lets the timer block reach its own operation, which exists only after the
            // block is built. The completion clears it to break that cycle.
            Hook<AsynchronousBlockOperation> timerOperationWrapper = new Hook<>();
            // The timer operation stays unfinished until the main handler fires after delay
            // seconds (for example 5 becomes 5000 ms). This holds back the dependent pass on
            // syncQueue.
            Operation.Block timerBlock = () -> Handlers.postOnMainHandler(() ->
            {
                AsynchronousBlockOperation operation = timerOperationWrapper.get();
                AsynchronousBlockOperation.finishOperation(operation);
            }, delay * 1000);

            AsynchronousBlockOperation timerOperation = new AsynchronousBlockOperation(timerBlock);
            timerOperationWrapper.set(timerOperation);
            timerOperation.setCompletion(() -> timerOperationWrapper.set(null));

            Operation.Block block = () ->
            {
                ChatRoomsSyncer syncer = weakSyncer.get();
                if(syncer != null)
                {
                    syncer.startSyncing(0);
                }
            };
            Operation timerCompletion = new BlockOperation(block);
            timerCompletion.addDependency(timerOperation);
            this.syncQueue.addOperation(timerCompletion);

            OperationQueue backgroundQueue = OperationQueue.getBackgroundQueue();
            backgroundQueue.addOperation(timerOperation);
        }
        else
        {
            Hook<Operation> operationWrapper = new Hook<>();
            Operation.Block block = () ->
            {
                ChatRoomsSyncer syncer = weakSyncer.get();
                if(syncer == null)
                {
                    return;
                }

                if(!syncer.syncMessages())
                {
                    Operation operation = operationWrapper.get();
                    // Retries only if this pass was not cancelled, so stop or a newer pass
                    // suppresses the retry.
                    if(operation != null && !operation.isCanceled())
                    {
                        syncer.startSyncing(5);
                    }
                }
            };
            Operation operation = new BlockOperation(block);
            operationWrapper.set(operation);
            operation.setCompletion(() -> operationWrapper.set(null));

            // A pending or delayed pass is cancelled and replaced by this one.
            this.syncQueue.cancelAllOperations();
            this.syncQueue.addOperation(operation);
        }
    }

    protected void stopSyncing()
    {
        this.syncQueue.cancelAllOperations();
    }

    //
    // Private Interface
    //

    private boolean syncMessages()
    {
        // Runs on syncQueue and blocks until every queued send has finished. Returns false if any
        // send or state update failed.
        final String keyTag = getLogTag();
        final OperationQueue sendQueue = this.sendQueue;
        // Atomic because the completions arrive from concurrent sendQueue threads. It only ever
        // goes from true to false.
        final AtomicBoolean isResultSuccessful = new AtomicBoolean(true);

        for(OldChatMessage message : ChatRoomsStore.loadNotSentMessages())
        {
            // The same hook pattern: the completion finishes the operation that runs it.
            Hook<AsynchronousBlockOperation> operationWrapper = new Hook<>();
            Operation.Block block = () -> syncMessage(keyTag, message, (result) ->
            {
                if(!result)
                {
                    isResultSuccessful.compareAndSet(true, false);
                }

                AsynchronousBlockOperation operation = operationWrapper.get();
                AsynchronousBlockOperation.finishOperation(operation);
            });
            AsynchronousBlockOperation operation = new AsynchronousBlockOperation(block);
            operationWrapper.set(operation);
            operation.setCompletion(() -> operationWrapper.set(null));

            sendQueue.addOperation(operation);
        }
        for(OldChatMessage message : ChatRoomsStore.loadMessagesWithUpdatedState())
        {
            Hook<AsynchronousBlockOperation> operationWrapper = new Hook<>();
            Operation.Block block = () -> syncMessageState(keyTag, message, (result) ->
            {
                if(!result)
                {
                    isResultSuccessful.compareAndSet(true, false);
                }

                AsynchronousBlockOperation operation = operationWrapper.get();
                AsynchronousBlockOperation.finishOperation(operation);
            });
            AsynchronousBlockOperation operation = new AsynchronousBlockOperation(block);
            operationWrapper.set(operation);
            operation.setCompletion(() -> operationWrapper.set(null));

            sendQueue.addOperation(operation);
        }

        // Waits on all of sendQueue, which only this method fills.
        sendQueue.waitUntilAllOperationsAreFinished();
        return isResultSuccessful.get();
    }

    //
    // Interface (Static)
    //

    @Nullable
    public static OldChatMessage chatMessageFromJSONObject(@NonNull String keyTag,
            @NonNull JSONObject object, @NonNull OldChatMessage oldMessage)
    {
        String identifier = JSON.optString(object, "chatmsgid");
        if(Strings.isNullOrEmptyString(identifier))
        {
            return null;
        }

        byte[] data;
        if(oldMessage.getDataType() == OldChatMessage.Type.IMAGE)
        {
            String thumbnailString = JSON.optString(object, "thumbnail");
            data = !Strings.isNullOrEmptyString(thumbnailString) ?
                    Base64.decode(thumbnailString, Base64.DEFAULT) : null;
        }
        else
        {
            data = oldMessage.getData();
        }

        if(data == null)
        {
            return null;
        }

        // Only the identifier, the data and the SERVER state differ from the local message.
        OldChatMessage message = new OldChatMessage(identifier, oldMessage.getDataType(),
                data, oldMessage.getRecipient(), oldMessage.getSender(), oldMessage.getDate(),
                oldMessage.getCompanyCode(), oldMessage.getUserCode(), OldChatMessage.State.SERVER);

        OldChatMessageTranslation translation = null;
        try
        {
            if(object.has("translation"))
            {
                JSONObject translationObject = JSON.getJSONObject(object, "translation");
                translation = OldChatMessageTranslation.fromJson(translationObject);
            }
        }
        catch(JSONException je)
        {
            String format = "Failed to parse chat translation JSON.";
            Logger.logWarning(keyTag, format, je);
        }
        message.setTranslation(translation);

        return message;
    }

    //
    // ChatRoomsStore.Observer
    //

    @Override
    public void onChatRoomsStoreMessagesInserted()
    {
        // Any insert or update starts an immediate pass, which replaces a pending retry.
        startSyncing();
    }

    @Override
    public void onChatRoomsStoreMessagesUpdated()
    {
        startSyncing();
    }
}
