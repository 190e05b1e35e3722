/*
 * Turns each request into a ResultOperation and routes socket replies back to it. enqueueOperation
 * reserves an integer message id in a static table that every emitter shares. onEvent and
 * findOperation look the operation up by that id, notifyResult and notifyError settle it, and
 * completeOperation frees the id and hands the outcome to the caller's completion. Whether a queue
 * runs depends on two inputs: the controller's socket being connected and not connecting, and the
 * user-connected flag, which only gates user-dependent command types. The flag is guarded by the
 * instance lock, while the queue map and the id table each have their own lock.
 */
package com.dorvano.network.socket;

import androidx.core.util.Pair;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.client.layout.fragments.expert.ImageRotateBlock;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.LocalePair;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import agreements.Agreement;
import app.bridge.FlagOption;
import app.dispatch.ExpertCallbackBinder;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.PrivacyItem;
import devices.GlassesSupport;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import messages.MessageLogger;
import utils.DateFormatter;
import utils.DeviceInfo;
import utils.JsonUtils;

/**
 * Base for emitters that send socket requests as queued operations. There is one queue per
 * SocketCommand, and the queues are suspended and resumed as the socket and user connection
 * states change.
 */
public abstract class SocketEmitter extends AudioComponent implements ConnectionListener, SocketListener2 {

    // ---------------------------------------------------------------------------------------------
    // Private constants
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = "SocketEmitter";

    /**
     * parseMessageId accepts only message id strings made of this prefix followed by an integer,
     * so "SE-12" gives 12.
     */
    private static final String LOG_PREFIX = "SE-";

    /**
     * Next candidate message id, shared by all emitters in the process; it is read and advanced
     * only while enqueueOperation holds the pendingOperations lock.
     */
    private static int nextMessageId = 0;

    /**
     * Maps a message id to Pair(SocketCommand, ResultOperation). enqueueOperation adds an entry
     * and completeOperation removes it, so an id stays reserved until its operation completes;
     * every access synchronizes on this map.
     */
    private static final SparseArray<Pair> pendingOperations = new SparseArray<>();

    // ---------------------------------------------------------------------------------------------
    // Private fields
    // ---------------------------------------------------------------------------------------------

    private final WeakReference<BaseSocketController> controller;

    /**
     * User connection flag, read and written only under this instance's lock; it decides whether
     * user-dependent queues may run.
     */
    private boolean connected;

    /**
     * Filled lazily by getOrCreateQueue and never emptied by this class; every lookup or iteration
     * synchronizes on the map itself.
     */
    private final Map<SocketCommand, OperationQueue> queues;

    // --------------------------------------------
    // Constructors
    // --------------------------------------------

    public SocketEmitter(BaseSocketController controller) {
        this.queues = new HashMap<SocketCommand, OperationQueue>();
        // Held weakly, so getController() returns null once the controller is gone, and the
        // connection checks then add no suspension of their own.
        this.controller = Utilities.weakWrapObject(controller);
        // Registers this emitter with the controller; finalize removes the registration again.
        controller.addObserver(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    public void handleResponse(SocketCommand type, ResultOperation operation, JSONObject data) {
        // Only CHAT_ROOM_SEND_MESSAGE yields a result, and only when the reply has "chatmsgid".
        // For example, {"chatmsgid":"c1","translation":{"from":"en","text":"Hola","to":"es"}}
        // gives LocalePair("c1", en, "Hola", es), and without "translation" the three language
        // fields are null.
        LanguageTag fromLanguage = null;
        if (type == SocketCommand.CHAT_ROOM_SEND_MESSAGE) {
            if (data == null) {
                notifyResult(operation, null);
                return; // <--- Return
            }
            String chatMessageId = JsonUtils.getString(data, "chatmsgid", null);
            if (chatMessageId == null) {
                notifyResult(operation, null);
                return; // <--- Return
            }

            // Read the optional translation of the message
            JSONObject translation = JsonUtils.getObject("translation", data);
            String translatedText;
            LanguageTag toLanguage;
            if (translation != null) {
                fromLanguage = LanguageTag.parse(JsonUtils.getString(translation, "from", null));
                translatedText = JsonUtils.getString(translation, "text", null);
                toLanguage = LanguageTag.parse(JsonUtils.getString(translation, "to", null));
            } else {
                toLanguage = null;
                translatedText = null;
            }
            notifyResult(operation, new LocalePair(chatMessageId, fromLanguage, translatedText,
                    toLanguage));
            return; // <--- Return
        }
        // Every other command is settled with no payload, so notifyResult calls f() on an
        // executing operation instead of setting a result.
        notifyResult(operation, null);
    }

    /**
     * Sends a text message whose body holds date, quoteid, text and type "Text". With org.json, a
     * null documentId removes the "quoteid" mapping, so the field is absent. LocalePair is the
     * result type because handleResponse builds one from the reply.
     */
    public final void sendChatMessage(String chatRoomId, String
            idevicegcmid, String msgContent, Date msgDate, String documentId,
                               Blocks.Completion completion) {
        String jsonString;

        // Compose the JSON request
        try {
            JSONObject json = new JSONObject();
            json.put("date", DateFormatter.format(msgDate, true));
            json.put("quoteid", documentId);
            json.put("text", msgContent);
            json.put("type", "Text");

            jsonString = json.toString();

        } catch (JSONException e) {
            // Fails before any message id is reserved, so no pending entry or queue is touched.
            completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare the JSON string.", e), true);
            return;
        }

        // Enqueue a message sending operation
        MessageJsonWriter client = new MessageJsonWriter(chatRoomId, idevicegcmid, jsonString, 2);
        // MessageJsonWriter kind 2 carries this message; sendWritingStatus uses kind 1 for the
        // same command.
        sendOperation(SocketCommand.CHAT_ROOM_SEND_MESSAGE, client, LocalePair.class, null,
                completion);
    }

    /**
     * Sends a "Writing" status stamped with the current time, over the same CHAT_ROOM_SEND_MESSAGE
     * command as chat messages, so its reply is handled as theirs is in handleResponse. The simple
     * completion is adapted into a Blocks.Completion built from two callback objects wrapped
     * around it.
     */
    public final void sendWritingStatus(String chatRoomId, String idevicegcmid, Blocks.SimpleCompletion
            completion) {
        String jsonString;

        // Compose the JSON request
        try {
            JSONObject json = new JSONObject();
            json.put("date", DateFormatter.format(new Date(), true));
            json.put("type", "Writing");

            jsonString = json.toString();
        } catch (JSONException e) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare the JSON string.", e), true);
            return;
        }

        // Enqueue a message sending operation
        MessageJsonWriter client = new MessageJsonWriter(chatRoomId, idevicegcmid, jsonString, 1);
        sendOperation(SocketCommand.CHAT_ROOM_SEND_MESSAGE, client, LocalePair.class, null,
                new Blocks.Completion<>(new CompletionCallback(completion, 9),
                        new SessionCallback(completion, 1)));
    }

    /**
     * For each command type, fails the operation that findOperation resolves for the message id.
     * Types with no match are skipped because notifyError ignores null, although the lookup may
     * create an empty queue for that type.
     */
    public final void failOperations(EnumSet<SocketCommand> types, String messageId,
                              Error error) {

        // Iterate each message type and fail their operations
        for (SocketCommand type : types)
            notifyError(findOperation(type, messageId), error);
    }

    /**
     * Uses the same lookup as failOperations. A null result makes notifyResult call f() rather
     * than set a result.
     */
    public final void notifyOperations(EnumSet<SocketCommand> types, String messageId,
                                Object result) {

        for (SocketCommand type : types)
            notifyResult(findOperation(type, messageId), result);
    }

    /**
     * First tries the message id in the static table. If the id is missing, malformed or no longer
     * pending, it falls back to the first executing ResultOperation in that command's queue,
     * creating the queue if it does not exist yet.
     */
    public final ResultOperation findOperation(SocketCommand type, String messageId) {

        // Look for a pending operation (fast way)
        Integer msgId = parseMessageId(messageId);
        ResultOperation operation;
        if (msgId == null) {
            operation = null;
        } else {
            synchronized (pendingOperations) {
                Pair entry = pendingOperations.get(msgId);
                // The id alone selects the entry; the stored command type is not compared with the
                // type argument.
                operation = entry == null ? null : (ResultOperation) entry.second;
            }
        }
        if (operation != null)
            return operation;

        // Disconnection compliant way
        OperationQueue queue = getOrCreateQueue(type);
        // In a concurrent queue several operations can be executing at once, and the first one in
        // queue order is returned.
        ArrayList<Operation> pending = queue.getOperations();
        for (Operation candidate : pending)
            if (candidate.isExecuting() && candidate instanceof ResultOperation)
                return (ResultOperation)candidate;
        return null;
    }

    /**
     * The user flag is read under the instance lock, and that lock is released before the map lock
     * is taken, so this method never holds both locks together.
     */
    public final OperationQueue getOrCreateQueue(SocketCommand type) {

        boolean isUserConnected;
        synchronized (this) {
            isUserConnected = connected;
        }
        OperationQueue queue;

        synchronized (queues) {
            // Retrieve or create the queue which holds the operations
            queue = queues.get(type);
            if (queue != null)
                return queue;

            // Get the name of the queue and check whether it should be suspended based on the
            // kind of operation and the last known state of the socket connection
            String name = type.getString();
            BaseSocketController controller = getController();
            // Example: with the socket up and the user offline, a user-dependent type starts
            // suspended and any other type starts running; a null controller adds no suspension.
            boolean isSuspended = (type.isUserDependent() && !isUserConnected) ||
                    (controller != null && (!controller.isConnected() || controller.isConnecting()));

            // Create the operation queue and add it to the list
            queue = OperationQueue.n(type.isConcurrent() ? Integer.MAX_VALUE : 1, name);
            queue.setSuspended(isSuspended);
            // The queue is stored while the map lock is still held, so two threads asking for the
            // same type get the same queue.
            queues.put(type, queue);

            // Log
            Object[] args = new Object[] { name, isSuspended };
            Locale locale = Locale.US;
            Logger2.log(this, String.format(locale, "Queue created. [name = '%s'; " +
                    "isSuspended = '%s']", args));
        }
        return queue;
    }

    public final BaseSocketController getController() {
        return Utilities.unwrapObject(controller);
    }

    /**
     * Does nothing while the socket is down or connecting. Otherwise it resumes every suspended
     * queue, or, while the user is offline, only the queues whose type is not user dependent.
     */
    public final void resumeIfConnected() {

        BaseSocketController controller = getController();
        if (controller != null && (!controller.isConnected() || controller.isConnecting()))
            return; // <--- Return

        boolean isUserConnected;
        synchronized (this) {
            isUserConnected = connected;
        }
        resumeQueues(!isUserConnected);
    }

    /**
     * With skipUserQueues true, user-dependent queues stay suspended; with false, all queues
     * resume. Queues that are already running are skipped, so only real changes are logged.
     */
    public final void resumeQueues(boolean skipUserQueues) {

        LogTagSupplier logTag = getLogTag();

        // Resume each queue
        synchronized (queues) {
            for (SocketCommand type : queues.keySet()) {

                if (skipUserQueues && type.isUserDependent())
                    continue; // <--- Next

                OperationQueue queue = queues.get(type);
                if (queue == null || !queue.isSuspended())
                    continue; // <--- Next

                // Resume the queue and log that
                queue.setSuspended(false);
                Locale locale = Locale.US;
                Logger2.log(logTag, "Queue resumed. [name = '" + queue.getName() + "']");
            }
        }
    }

    /**
     * Mirrors resumeIfConnected. A socket that is down or connecting suspends every queue, and a
     * socket that is up with the user offline suspends only the user-dependent queues. When both
     * are up nothing changes, because this method never resumes anything.
     */
    public final void suspendIfDisconnected() {

        BaseSocketController controller = getController();
        if (controller != null && (!controller.isConnected() || controller.isConnecting())) {
            suspendQueues(false);
            return; // <--- Return
        }

        boolean isUserConnected;
        synchronized (this) {
            isUserConnected = connected;
        }
        if (!isUserConnected)
            suspendQueues(true);
    }

    /**
     * Holds the instance lock for the whole call, and the resume and suspend helpers re-enter that
     * lock, which Java monitors allow. Passing the current value again returns early, with no log
     * and no change to any queue.
     */
    public final synchronized void setConnected(boolean connected) {

        if (this.connected == connected)
            return; // <--- Return

        // Update the state of the socket
        this.connected = connected;

        // Log
        Object arg = connected;
        Locale locale = Locale.US;
        Logger2.logInfo(this, String.format(locale, "User connection state changed. [isConnected = " +
                "'%s']", arg));

        // Resume or suspend operation queues
        if (connected)
             resumeIfConnected();
        else suspendIfDisconnected();
    }

    /**
     * With onlyUserQueues true, only user-dependent queues are suspended; with false, all queues
     * are. Queues that are already suspended are skipped.
     */
    public final void suspendQueues(boolean onlyUserQueues) {

        LogTagSupplier logTag = getLogTag();

        // Suspend each queue
        synchronized (queues) {
            for (SocketCommand type : queues.keySet()) {

                if (onlyUserQueues && !type.isUserDependent())
                    continue; // <--- Next

                OperationQueue queue = queues.get(type);
                if (queue == null || queue.isSuspended())
                    continue; // <--- Next

                // Suspend the queue and log that
                queue.setSuspended(true);
                Locale locale = Locale.US;
                Logger2.log(logTag, "Queue suspended. [name = '" + queue.getName() + "']");
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ConnectionListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void onConnectionChanged(BaseSocketController controller, boolean suspend) {

        // The flag only picks which check runs. For example, suspend=true leaves the queues
        // running if the controller reports itself connected and the user flag is set.
        if (suspend)
            suspendIfDisconnected();
        else resumeIfConnected();
    }

    // ---------------------------------------------------------------------------------------------
    // SocketListener2
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void onStateChanged(boolean isUserConnected) {

        // Suspend or resume operation queues based on the connection state
        if (isUserConnected) resumeIfConnected();
        else suspendIfDisconnected();
    }

    /**
     * An ACK settles only the operation registered under its message id, and only if that
     * operation's command completes on ACK. The other handled event types notify or fail the
     * operation that findOperation resolves for each command in the event's command set, and
     * unhandled types are ignored.
     */
    @Override
    public void onEvent(SocketManager eventHandler, SocketEvent type, SocketResult result) {

        // Find the result operations and notify them
        EnumSet<SocketCommand> types = type.getCommands();
        String messageId = result.getMsgId();
        Pair pair = null;

        switch (type) {
            case ACK:
                // Notify successful result operation
                JSONObject object = (JSONObject) result.getDataAs(JSONObject.class);
                // The entry is copied into a new Pair under the lock, so handleResponse later runs
                // without holding the static table's lock.
                Integer msgId = parseMessageId(messageId);
                if (msgId != null) {
                    synchronized (pendingOperations) {
                        Pair entry = pendingOperations.get(msgId);
                        if (entry != null)
                            pair = new Pair((SocketCommand) entry.first,
                                    (ResultOperation) entry.second);
                    }
                }
                if (pair == null)
                    return; // <--- Return
                SocketCommand t = (SocketCommand) pair.first;
                ResultOperation operation = (ResultOperation) pair.second;
                // Operations whose command does not complete on ACK are left running; this ACK
                // does not settle them.
                if (t == null || operation == null || !t.isCompletedOnAck())
                    return; // <--- Return
                handleResponse(t, operation, object);
                return; // <--- Return
            case KEEP_ALIVE:
            case SIGN_OUT_DONE:
            case ASSISTANCE_STOP_OK:
            case ASSISTANCE_MEETING_STOPPED:
                // These events carry no result for the caller, so each matching operation is
                // settled with null.
                notifyOperations(types, messageId, null);
                return; // <--- Return
            case ASSISTANCE_STARTED:
            case ASSISTANCE_MEETING_STARTED:
                // The event's data becomes the operation result as it is.
                notifyOperations(types, messageId, result.getData());
                return; // <--- Return
            case ASSISTANCE_STOP_FAILED:
                // Every command in the event's set is failed with this same error.
                failOperations(types, messageId, ErrorFactory.create(ErrorCode
                        .ASSISTANCE_STOP_FAILED, "Failed to stop assistance.", null));
                return; // <--- Return
            default:
                return; // <--- Return
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    public static void completeOperation(int messageId, Hook hook, Blocks.Completion completion) {

        // The operation is no longer pending
        synchronized (pendingOperations) {
            // The entry is removed first and unconditionally, so the message id becomes free for
            // enqueueOperation even when the hook is already empty or the completion is null.
            pendingOperations.remove(messageId);
        }

        // Takes the same message id, hook and completion that enqueueOperation gives the
        // operation's completion block. Cancellation is checked first, then a not-done state (a
        // failure that wraps the operation's own error), and then the result.
        ResultOperation operation = (ResultOperation) hook.get();
        if (operation != null && completion != null) {
            if (operation.isCanceled()) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.SOCKET_EMITTER_OPERATION_CANCELED,
                        null, null), false);
            } else if (!operation.isDone()) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.SOCKET_EMITTER_OPERATION_FAILED,
                        null, operation.getError()), false);
            } else {
                Object result = operation.getResult();
                if (result == null) {
                    // Operations without a payload complete with the default holder
                    Class resultType = operation.getResultType();
                    // Example: an operation from sendRequest (result type SocketHolder) that ends
                    // with no result completes with SocketHolder.getInstance(), whereas a
                    // sendChatMessage operation (LocalePair) with a null result gets "Missing
                    // result.".
                    if (resultType == SocketHolder.class)
                        result = Utilities.castOrNull(resultType, SocketHolder.getInstance());
                    if (result == null)
                        completion.executeWithError(ErrorFactory.create(ErrorCode.SOCKET_EMITTER_OPERATION_ERROR,
                                "Missing result.", null), false);
                    else completion.executeWithResult(result);
                } else {
                    completion.executeWithResult(result);
                }
            }
        }
        // Clearing the hook drops the operation reference held for the completion.
        hook.set(null);
    }

    /**
     * Cancels every ResultOperation in the queue, and running ones also get f() called on them.
     * Other Operation types are left alone, and a null queue is ignored.
     */
    public static void cancelQueue(OperationQueue queue) {

        // Cancel queue operations
        if (queue != null) {
            ArrayList<Operation> operations = queue.getOperations();
            for (Operation item : operations) {
                ResultOperation operation = Utilities.castOrNull(ResultOperation.class, item);
                if (operation == null)
                    continue; // <--- Next
                operation.cancel();
                if (operation.isExecuting())
                    operation.f();
            }
        }
    }

    /**
     * An executing operation receives the error. An operation that is not executing is cancelled
     * instead, and the error is not stored on it.
     */
    public static void notifyError(ResultOperation operation, Error error) {

        // Notify the operation about the error
        if (operation == null)
            return; // <--- Return

        if (operation.isExecuting()) {
            operation.setError(error);
            return; // <--- Return
        }
        operation.cancel();
        if (operation.isExecuting())
            operation.f();
    }

    /**
     * On an executing operation, a non-null result is set and a null result calls f(). An
     * operation that is not executing is cancelled, as in notifyError.
     */
    public static void notifyResult(ResultOperation operation, Object result) {

        // Notify the operation about the result
        if (operation == null)
            return; // <--- Return

        if (operation.isExecuting()) {
            if (result == null) operation.f();
            else operation.setResult(result);
            return; // <--- Return
        }
        operation.cancel();
        if (operation.isExecuting())
            operation.f();
    }

    /**
     * Examples: "SE-12" gives 12, "SE-x" logs and gives null, and "12" or null gives null without
     * logging. replaceFirst treats the prefix as a regular expression, which here matches it
     * literally because the prefix has no special characters.
     */
    public static Integer parseMessageId(String messageId) {

        // Validate the input data
        if (TextUtils.isEmpty(messageId) || !messageId.startsWith(LOG_PREFIX))
            return null; // <--- Return

        // Parse the message ID
        Integer result = null;
        try {
            String s = messageId.replaceFirst(LOG_PREFIX, "");
            result = Integer.parseInt(s);

        } catch (NumberFormatException e) {
            Locale locale = Locale.US;
            MessageLogger.log("Received corrupted message ID string. [string = '", messageId,
                    "']", TAG);
        }
        return result;
    }

    public static void putMessageId(String msgId, JSONObject json) throws JSONException {
        // With org.json, a null msgId removes the "msgid" mapping instead of writing null;
        // ChannelPayload calls this before adding its own fields.
        json.put("msgid", msgId);
    }

    /**
     * "glasses" is true only on smart glasses (DeviceInfo.IS_WEARABLE). Otherwise GlassesSupport.refresh()
     * runs and false is sent.
     */
    public static void putAppInfo(JSONObject json) throws JSONException {
        AppContext.getInstance();
        json.put("appid", "com.dorvano.client");
        AppContext.getInstance();
        json.put("appversion", "9.6.1 (477)");
        json.put("devicemodel", DeviceInfo.model);
        AppContext.getInstance();
        boolean glasses;
        if (!DeviceInfo.IS_WEARABLE) {
            GlassesSupport.refresh();
            glasses = false;
        } else {
            glasses = true;
        }
        json.put("glasses", glasses);
        // The platform name is fixed, and the OS version is the release string from
        // Build.VERSION.RELEASE.
        json.put("ostype", "android");
        json.put("osversion", Build.VERSION.RELEASE);
    }

    /**
     * A non-null block is wrapped in a DialogFailureBlock, while a null block means the operation
     * runs with no completion. The SocketHolder result type lets completeOperation substitute the
     * shared holder when the reply has no payload.
     */
    public final void sendRequest(SocketCommand type, JsonEventCallback callback, Blocks.Block
            failureCallback) {
        Blocks.Completion c = failureCallback == null ? null : new Blocks.Completion<>(
                (Blocks.CompletionBlock) new DialogFailureBlock(failureCallback));
        sendOperation(type, callback, SocketHolder.class, null, c);
    }

    /**
     * Works like sendRequest, but the simple completion is adapted through a CompletionCallback of
     * kind 8 and a SessionCallback of kind 1, where sendWritingStatus uses kind 9 for the first.
     */
    public final void sendRequestSimple(SocketCommand type, JsonEventCallback jsonCallback,
                                 Blocks.SimpleCompletion completion) {
        Blocks.Completion c = completion == null ? null : new Blocks.Completion<>(
                new CompletionCallback(completion, 8), new SessionCallback(completion, 1));
        sendOperation(type, jsonCallback, SocketHolder.class, null, c);
    }

    /**
     * Adapts the JSON callback, through a DispatchingBlock of kind 8, into the
     * IndexedValueProvider that enqueueOperation takes; every send method in this class goes
     * through here.
     */
    public final void sendOperation(SocketCommand type, JsonEventCallback jsonCallback, Class
            resultType, ResultMapper resultMapper, Blocks.Completion completion) {

        DispatchingBlock messageCallback = new DispatchingBlock(8, jsonCallback);
        enqueueOperation(type, messageCallback, resultType, resultMapper, completion);
    }

    public final void enqueueOperation(SocketCommand type, IndexedValueProvider callback, Class
            resultType, ResultMapper resultMapper, Blocks.Completion completion) {

        // Create an operation to manage the execution of the request
        final Hook<ResultOperation> hostHook = new Hook<>();
        // The command supplies the timeout, and the operation is also given the result type and
        // mapper that completeOperation and the caller rely on.
        ResultOperation operation = new ResultOperation(type.getTimeout(), resultType, resultMapper);
        WeakReference<SocketEmitter> emitter = new WeakReference<>(this);
        int msgId;
        synchronized (pendingOperations) {
            // Take the first free message ID starting from the next one
            for (msgId = nextMessageId; pendingOperations.get(msgId) != null; ++msgId);
            pendingOperations.put(msgId, new Pair(type, operation));
            nextMessageId = msgId + 1;
        }
        // The execution block gets the message id and only a weak reference to this emitter.
        operation.setExecutionBlock(new BlockTask(emitter, hostHook, callback, msgId, type));
        operation.setCompletion(new ImageRotateBlock(msgId, hostHook, completion));
        // The hook is filled only after both blocks are attached; until then it is empty.
        hostHook.set(operation);

        // Get or create the queue and enqueue the operation into it
        OperationQueue queue = getOrCreateQueue(type);
        // Cancellation happens before the new operation is added, so only earlier operations of
        // this type are cancelled.
        if (type.shouldCancelPreviousOperations())
            cancelQueue(queue);
        queue.addOperation(operation, false);
    }

    // ---------------------------------------------------------------------------------------------
    // Requests in the network managers' form
    // ---------------------------------------------------------------------------------------------

    public final synchronized boolean isUserConnected() {
        return connected;
    }

    public final void setUserConnected(boolean value) {
        // Goes through the same path as setConnected, including its early return when the value
        // does not change.
        setConnected(value);
    }

    /**
     * Runs the failure block only when the request fails; a null block means no completion.
     */
    public final void sendRequestWithFailure(SocketCommand type, JsonEventCallback callback, Blocks.Block
            failureBlock) {
        // Unlike sendRequest, the block goes through Blocks.wrapInFailureBlock rather than a
        // DialogFailureBlock.
        Blocks.Completion c = failureBlock == null ? null : new Blocks.Completion<>(
                Blocks.wrapInFailureBlock(failureBlock));
        sendOperation(type, callback, SocketHolder.class, null, c);
    }

    public final void emitAck(String messageID, Blocks.Block completionBlock) {
        // The acknowledgement is itself a queued SEND_ACK operation with its own message id.
        sendRequest(SocketCommand.SEND_ACK, new ExpertCallbackBinder(messageID, 20), completionBlock);
    }

    /**
     * Sends the operator name and, for each privacy item that has an identifier, whether the
     * customer ticked it.
     */
    public final void emitAssistanceAccepted(String operatorName, PrivacyInfo privacyInfo, Blocks.Block
            completionBlock) {
        sendRequest(SocketCommand.ASSISTANCE_NOTIFY_START_ACCEPTED, (messageId, json) -> {
            // putOpt skips a null operatorName, so the key is then absent.
            json.putOpt("operatorName", operatorName);
            putPrivacyOptions(privacyInfo, json);
        }, completionBlock);
    }

    /**
     * Each privacy item that has an identifier, with whether the customer ticked it (the form
     * emitAssistanceAccepted sends).
     */
    static void putPrivacyOptions(PrivacyInfo privacyInfo, JSONObject json) throws JSONException {
        // A null privacyInfo means no "privacy_options" key at all; otherwise the key is always
        // written, possibly as an empty array.
        if (privacyInfo == null)
            return;
        JSONArray options = new JSONArray();
        // Summary items come before detail items in the array, and either list may be null.
        for (PrivacyItem[] items : new PrivacyItem[][] { privacyInfo.getSummaryItems(), privacyInfo.getDetailItems() }) {
            if (items == null)
                continue;
            for (PrivacyItem item : items) {
                // Example: summary [id "a", ticked] and detail [id "", id "b" not ticked] give
                // [{"id":"a","status":Agreement.STATUS_ACCEPTED},{"id":"b","status":Agreement.STATUS_REFUSED}].
                if (item == null || TextUtils.isEmpty(item.getUniqueID()))
                    continue;
                JSONObject option = new JSONObject();
                option.put("id", item.getUniqueID());
                option.put("status", item.isTicked() ? Agreement.STATUS_ACCEPTED : Agreement.STATUS_REFUSED);
                options.put(option);
            }
        }
        json.put("privacy_options", options);
    }

    public final void emitAssistanceDenied(String operatorName, Blocks.Block completionBlock) {
        sendRequest(SocketCommand.ASSISTANCE_NOTIFY_START_DENIED,
                (messageId, json) -> json.putOpt("operatorName", operatorName), completionBlock);
    }

    public final void emitAssistanceSendMessage(AssistanceOutgoingProtocolMessage message, Blocks.Block
            failureBlock) {
        // Only the recipient and content of the protocol message are copied into the outgoing
        // message.
        sendRequestWithFailure(SocketCommand.ASSISTANCE_SEND_MESSAGE, new SendMessageBlock(
                new AssistanceOutgoingMessage(message.getRecipient(), message.getContent())), failureBlock);
    }

    public final void emitAssistanceStop(boolean hasConnectionFailed, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.ASSISTANCE_STOP, new FlagOption(hasConnectionFailed, 12), completion);
    }

    public final void emitChatRoomUpdateMessage(String chatMessageID, MessageStatus status,
                                                Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.CHAT_ROOM_UPDATE_MESSAGE, new CompositeBlock(chatMessageID, 21, status),
                completion);
    }

    public final void emitRecoverPassword(String email, Blocks.Block failureBlock) {
        // As the customer side's recovery request: the block runs once the request is done, whatever the outcome.
        sendRequest(SocketCommand.RECOVER_PASSWORD, new ExpertCallbackBinder(email, 18), failureBlock);
    }

    public final void emitRegisterPushToken(String pushToken, Blocks.Block failureBlock) {
        // Uses the failure-only wrapping of sendRequestWithFailure, unlike emitRecoverPassword,
        // which goes through sendRequest.
        sendRequestWithFailure(SocketCommand.REGISTER_PUSH_TOKEN, new ExpertCallbackBinder(pushToken, 19),
                failureBlock);
    }

    public final void emitSignOut(boolean shouldKeepPushNotificationsEnabled, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.SIGN_OUT, new FlagOption(shouldKeepPushNotificationsEnabled, 11), completion);
    }

    // ---------------------------------------------------------------------------------------------
    // Object
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void finalize() throws Throwable {

        // Remove socket observers
        BaseSocketController c = getController();
        // Deregisters only if the controller still exists.
        if (c != null)
            c.removeObserver(this);

        // Cancel operations
        Map<SocketCommand, OperationQueue> qs = this.queues;
        synchronized (qs) {
            // The map is copied under its lock and the queues are cancelled outside it, since
            // cancelQueue may call f() on running operations.
            qs = new HashMap<>(qs);
        }
        for (OperationQueue queue : qs.values())
            cancelQueue(queue);

        // Resume the queues, to end them
        resumeQueues(false);
        // By this point every queue, user-dependent ones included, has been resumed. The map is
        // copied again so the waits below run without holding its lock.
        qs = this.queues;
        synchronized (qs) {
            qs = new HashMap<>(qs);
        }
        for (OperationQueue queue : qs.values())
            queue.waitUntilAllOperationsAreFinished();
        super.finalize();
    }
}
