/*
 * Packs twenty-nine numbered steps and a default into one Blocks.Block. Each instance captures two
 * values and a task type, and b casts the values to the types that type expects and runs the
 * matching step. The steps show dialogs, forward results or errors to completion blocks, fill or
 * clear hooks, report canceled operations, start a push token fetch, pick deep links from intents,
 * suppliers or hook lists, and make small chat UI updates.
 */
package com.dorvano.assistance.speech;

import android.content.Intent;
import android.net.Uri;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.client.databinding.TranslatedMessageBinding;
import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.core.deeplinks.DeepLink;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.PushTokenBlock;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Customer;
import com.dorvano.network.http.ResponseHandler;
import com.dorvano.persistence.ListCollectingBlock;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import alerts.AlertConfig;
import app.alerts.ImageDialogBuilder;
import app.callbacks.IndexedCallback;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import dialogs.Dialogs;
import dialogs.DialogPresenter;
import app.dialogs.ImageTransformer;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import app.executors.SerialExecutor;
import app.firebase.DefaultApp;
import app.runtime.TaskRunnable;
import app.session.SessionRequest;
import app.store.TokenStore;
import app.tasks.CompletionSource;
import app.tasks.PendingTask;
import app.tasks.TaskExecutors;
import utils.BackgroundExecutor;
import utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// Block whose task is selected by taskType and works on the captured values.
public final class TaskBlock implements Blocks.Block{
    public final Object primary;
    public final Object secondary;
    public final int taskType;

    public TaskBlock(Object object, int taskType, Object object2) {
        this.taskType = taskType;
        this.primary = object;
        this.secondary = object2;
    }

    /**
     * This overload stores the hook in primary and the object in secondary, the reverse of its
     * parameter order.
     */
    public TaskBlock(Object object, Hook hook, int taskType) {
        this.taskType = taskType;
        this.secondary = object;
        this.primary = hook;
    }

    @Override
    public final void b() {
        switch (this.taskType) {
            // This runs for task type 29 and above and for any negative type. It queues a dialog
            // built from the alert config at very high priority, then completes the captured
            // operation.
            default: {
                AlertConfig customAlertConfig = (AlertConfig)this.primary;
                AsynchronousBlockOperation operation = (AsynchronousBlockOperation)this.secondary;
                Dialogs.execute(new DialogPresenter(customAlertConfig, 0), Operation.QueuePriority.VERY_HIGH);
                Dialogs.complete(operation);
                return;
            }
            case 28: {
                ImageDialogBuilder imageDialogBuilder = (ImageDialogBuilder)this.primary;
                AsynchronousBlockOperation operation = (AsynchronousBlockOperation)this.secondary;
                // Works like default, but the dialog is built through ImageTransformer from an
                // image dialog builder.
                Dialogs.execute(new ImageTransformer(imageDialogBuilder, 0), Operation.QueuePriority.VERY_HIGH);
                Dialogs.complete(operation);
                return;
            }
            // The operation is read from the hook when b runs, so the block sees whatever was
            // stored after construction, and an empty hook passes null.
            case 27: {
                ((Blocks.BlockWithOptionalObject)this.secondary).a_5((AsynchronousBlockOperation)((Hook)this.primary).get());
                return;
            }
            case 26: {
                LogTagSupplier logTagSupplier = (LogTagSupplier)this.primary;
                Blocks.Block appAction = (Blocks.Block)this.secondary;
                // The disconnect is logged before the action runs, so its entry comes first.
                Logger2.info(logTagSupplier, "Disconnected from the server.");
                appAction.b();
                return;
            }
            case 25: {
                ((Observers.NotificationBlock)this.primary).a_5(this.secondary);
                return;
            }
            case 24: {
                boolean[] finished = (boolean[])this.primary;
                Blocks.BlockWithError failureBlock = (Blocks.FailureBlock)this.secondary;
                // The one-element array is a flag shared with the code that finishes the work. If
                // it is still false when this runs, the failure block gets an error with code 1 in
                // the Executor domain.
                if (!finished[0]) {
                    failureBlock.i(new com.jackfelle.jfkit.data.Error(1, "Executor", "Operation canceled.", null));
                }
                return;
            }
            case 23: {
                Blocks.Block block = (Blocks.Block)this.primary;
                Blocks.Block block2 = (Blocks.Block)this.secondary;
                // Runs primary and then secondary, in that order, on the current thread.
                block.b();
                block2.b();
                return;
            }
            case 22: {
                ((Blocks.FailureBlock)this.primary).i((Throwable)this.secondary);
                return;
            }
            case 21: {
                ((ViewActionRouter)this.primary).a_5((HashMap)this.secondary);
                return;
            }
            case 20: {
                ((ListCollectingBlock)this.primary).a_5((ArrayList)this.secondary);
                return;
            }
            case 19: {
                ((Blocks.BlockWithOptionalObject)this.primary).a_5((ArrayList)this.secondary);
                return;
            }
            // The list is copied into a ChatSession array before delivery, and an empty list
            // yields an empty array.
            case 18: {
                ((Blocks.Completion)this.primary).executeWithResult((ChatSession[])((ArrayList)this.secondary).toArray(new ChatSession[0]));
                return;
            }
            case 17: {
                LogTagSupplier logTagSupplier = (LogTagSupplier)this.primary;
                ChatChannel chatChannel = (ChatChannel)this.secondary;
                Logger2.info(logTagSupplier, "Chat channel messages initial batch fetched.");
                String identifier = chatChannel.getIdentifier();
                // The current time is formatted and stored against the channel identifier through
                // a payload of type 10 that PersistenceManager applies.
                Date date = new Date();
                int mode = PersistenceStore.NONE;
                String timestamp = DateFormatter.format(date, true);
                PersistenceManager.applyUpdate(new PayloadBuilder(10, identifier, timestamp));
                return;
            }
            case 16: {
                ExpertCoreManager.forwardNetworkManagerChanged((ExpertCoreManager)this.primary, (ExpertNetworkManager)this.secondary);
                return;
            }
            case 15: {
                Executor executor = (Executor)this.primary;
                LogTagSupplier logTagSupplier = (LogTagSupplier)this.secondary;
                executor.execute(new ExpertCallbackRouter(13), null);
                Logger2.info(logTagSupplier, "Sent logs on kicked.");
                return;
            }
            case 14: {
                CustomerCoreManager.handleRequestOnExecutor((CustomerCoreManager)this.primary, (CustomerNetworkManager)this.secondary);
                return;
            }
            // The message is copied into a ChatRoomMessage using that type's CREATOR before the
            // completion receives it.
            case 13: {
                ((Blocks.Completion)this.primary).executeWithResult(Utilities.copy((ChatMessage2)this.secondary, ChatRoomMessage.CREATOR));
                return;
            }
            case 12: {
                Hook hook = (Hook)this.primary;
                Blocks.FailureBlock requestCallback = (Blocks.FailureBlock)this.secondary;
                // If the operation held by the hook was canceled, the callback gets an
                // OPERATION_CANCELED error. In every case the hook is then cleared, so a later run
                // finds it empty.
                Operation operation = (Operation)hook.get();
                if (operation != null && operation.isCanceled()) {
                    requestCallback.onFailure(ErrorFactory.build(ErrorCode.OPERATION_CANCELED, null, null));
                }
                hook.set(null);
                return;
            }
            case 11: {
                Hook hook = (Hook)this.primary;
                Executor executor = (Executor)this.secondary;
                // Router task 6 runs only while the hook is still empty, and a stored value skips
                // it.
                if (hook.get() == null) {
                    executor.execute(new ExpertCallbackRouter(6), null);
                }
                return;
            }
            case 10: {
                Hook hook = (Hook)this.primary;
                Blocks.FailureBlock requestCallback = (Blocks.FailureBlock)this.secondary;
                // Applies the same cancel check and hook clearing as task 12.
                Operation operation = (Operation)hook.get();
                if (operation != null && operation.isCanceled()) {
                    requestCallback.onFailure(ErrorFactory.build(ErrorCode.OPERATION_CANCELED, null, null));
                }
                hook.set(null);
                return;
            }
            case 9: {
                AppLifecycleManager actionHandler = (AppLifecycleManager)this.primary;
                Blocks.Completion completionHandler = (Blocks.Completion)this.secondary;
                // Starts an asynchronous fetch of the messaging token. This block returns once the
                // listeners are attached, and the listeners invoke the completion later.
                Logger2.info(actionHandler, "Fetching push notifications token.");
                // One PushTokenBlock handles success and a second handles failure, both built from
                // the same handler and completion.
                Blocks.Completion completion = new Blocks.Completion<>(new PushTokenBlock(actionHandler, completionHandler),
                        new PushTokenBlock(actionHandler, completionHandler));
                int flags = FirebaseMessagingService.noFlags;
                Logger2.debug("FirebaseMessagingService", "Fetch token task started.");
                TokenStore tokenStore = FirebaseMessaging.k;
                FirebaseMessaging instance;
                synchronized (FirebaseMessaging.class) {
                    instance = FirebaseMessaging.getInstance(DefaultApp.getDefault());
                }
                // The fetch is posted to the messaging instance's executor and reports through
                // this completion source, whose task carries the listeners below.
                CompletionSource completionSource = new CompletionSource();
                instance.f.execute(new com.google.firebase.messaging.n_2(instance, 0, completionSource));
                PendingTask task = completionSource.task;
                // Handler kinds 11, 12 and 13 route success, failure and cancellation into the
                // same completion.
                ResponseHandler successHandler = new ResponseHandler(11, completion);
                SerialExecutor executor = TaskExecutors.serialExecutor;
                // The success listener and the first cancel listener run on the serial executor;
                // the failure listener and the other cancel listener get none.
                task.addOnSuccessListener(executor, successHandler);
                task.addOnFailureListener(new ResponseHandler(12, completion));
                task.addOnCanceledListener(executor, new ResponseHandler(13, completion));
                task.addOnCanceledListener(new IndexedCallback(25));
                return;
            }
            case 8: {
                Hook hook = (Hook)this.primary;
                List hooks = (List)this.secondary;
                // Hooks are checked in list order and the first one holding a deep link wins. For
                // example, hooks holding null, A and B select A, and if none holds a link, the
                // target hook is left unchanged.
                for (Hook candidate : (List<Hook>)hooks) {
                    DeepLink deepLink = (DeepLink)candidate.get();
                    if (deepLink == null) {
                        continue;
                    }
                    Object[] arguments = {deepLink};
                    int level = Logger2.level;
                    Logger2.debug("AppLinks", String.format(Locale.US, "Deep link selected. [deepLink = '%s']", arguments));
                    hook.set(deepLink);
                    return;
                }
                Logger2.debug("AppLinks", "No valid deep link found.");
                return;
            }
            case 7: {
                Hook hook = (Hook)this.primary;
                BaseObserver observer = (DeepLinkObserver)this.secondary;
                SessionRequest sessionRequest = (SessionRequest)hook.get();
                // Only a request still marked pending is forwarded, and its flag, address, token
                // and identifier go to the observer in TaskDispatcher's constructor order.
                if (sessionRequest != null && sessionRequest.pending) {
                    String identifier = sessionRequest.identifier;
                    String token = sessionRequest.token;
                    String address = sessionRequest.address;
                    boolean flag = sessionRequest.flag;
                    observer.v(new TaskDispatcher(flag, address, token, identifier, 1), null);
                }
                return;
            }
            case 6: {
                ExpertCallbackRouter linkSupplier = (ExpertCallbackRouter)this.secondary;
                Hook hook = (Hook)this.primary;
                Logger2.debug("AppLinks", "Fetching deep link from Branch.");
                // A null URI or a link that fails isValid leaves the hook unchanged, so only a
                // valid link is stored.
                Uri uri = (Uri)linkSupplier.get();
                if (uri == null) {
                    Logger2.debug("AppLinks", "No deep link to fetch from Branch.");
                    return;
                }
                DeepLink deepLink = new DeepLink(uri, "Branch Link");
                if (!deepLink.isValid()) {
                    Object[] arguments = {deepLink};
                    Logger2.warn("AppLinks",
                            String.format(Locale.US, "Fetched deep link from Branch is not valid. [deepLink = '%s']", arguments));
                    return;
                }
                Object[] arguments = {deepLink};
                Logger2.debug("AppLinks",
                        String.format(Locale.US, "Deep link fetched from Branch. [deepLink = '%s']", arguments));
                hook.set(deepLink);
                return;
            }
            case 5: {
                Intent intent = (Intent)this.secondary;
                Hook hook = (Hook)this.primary;
                Logger2.debug("AppLinks", "Fetching app link.");
                // Only a VIEW intent that carries a data URI can yield a link. Any other action, a
                // missing URI or an invalid link each log and return without touching the hook.
                if (!"android.intent.action.VIEW".equals(intent.getAction())) {
                    Logger2.debug("AppLinks", "No app link to fetch.");
                    return;
                }
                Uri data = intent.getData();
                if (data == null) {
                    Logger2.debug("AppLinks", "No deep link to fetch inside app link.");
                    return;
                }
                DeepLink deepLink = new DeepLink(data, "Android App Link");
                if (!deepLink.isValid()) {
                    Object[] arguments = {deepLink};
                    Logger2.warn("AppLinks",
                            String.format(Locale.US, "Fetched deep link from app link is not valid. [deepLink = '%s']", arguments));
                    return;
                }
                Object[] arguments = {deepLink};
                Logger2.debug("AppLinks",
                        String.format(Locale.US, "Deep link fetched from app link. [deepLink = '%s']", arguments));
                hook.set(deepLink);
                return;
            }
            case 4: {
                ((CustomerIdentitySelectionFragment)this.primary).deleteAccount((Customer)this.secondary, true);
                return;
            }
            case 3: {
                ChatRoomFragment chatRoomFragment = (CustomerChatRoomFragment)this.primary;
                ChatMessage2 chatMessage = (ChatMessage2)this.secondary;
                int mode = CustomerChatRoomFragment.MODE_DEFAULT;
                chatRoomFragment.removeTemporaryMessage(chatMessage);
                return;
            }
            case 2: {
                TextMessageViewHolder textMessageViewHolder = (TextMessageViewHolder)this.primary;
                TranslatedMessageBinding binding = (TranslatedMessageBinding)this.secondary;
                // Both text rows and both language flags are bound with null, which clears the
                // translated message view.
                TextMessageViewHolder.bindTextWithGroup(binding.originalTextRow, binding.originalTextLabel, null);
                TextMessageViewHolder.bindTextWithGroup(binding.translatedTextRow, binding.translatedTextLabel, null);
                textMessageViewHolder.bindFlag(binding.originalLanguageImage, null);
                textMessageViewHolder.bindFlag(binding.translatedLanguageImage, null);
                return;
            }
            case 1: {
                SpeechRecorder speechRecorder = (SpeechRecorder)this.primary;
                ActionBlock actionBlock = (ActionBlock)this.secondary;
                // The recorder and action block are wrapped as task 15 and handed to the
                // background executor.
                BackgroundExecutor.run(new TaskRunnable(speechRecorder, 15, actionBlock));
                return;
            }
            case 0: {
                Hook hook = (Hook)this.primary;
                Runnable runnable = (Runnable)this.secondary;
                // The hook is cleared before the runnable is scheduled, so the runnable finds it
                // empty.
                hook.set(null);
                BackgroundExecutor.run(runnable);
                return;
            }
        }
    }
}
