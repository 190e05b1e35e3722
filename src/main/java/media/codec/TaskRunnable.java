/*
 * Holds a selector and three arguments fixed at construction. run casts the arguments to the types
 * its chosen case expects and performs that one step, so a wrongly typed argument fails with
 * ClassCastException only when the task runs. The steps touch separate areas: a request monitor,
 * emoji font loading, a media queue tracker, audio and encoder callbacks, chat and company
 * screens, permission requests, crash metadata, live camera state and preview surfaces. Selectors
 * 6, 7, 9, 10 and 13, and any value outside 0 to 28, reach the default case. The second
 * constructor always selects case 21.
 */
package media.codec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import androidx.appcompat.app.o0;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.camera.video.internal.encoder.EncodeException;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.r0_2;

import audio.AudioInput;
import audio.AudioRecordStream;
import audio.AudioStreamWrapper;
import audio.RecordingCallback;

import bridge.EventRelay;
import bridge.LoadInfo;
import bridge.PendingEvent;
import app.bridge.Recorder;
import app.bridge.SessionCore;

import callbacks.AudioCallback;

import collect.ItemList;
import collect.ListBuilder;
import collect.Mapper;

import com.dorvano.assistance.speech.ActionConsumer;
import com.dorvano.client.dependencies.webrtc.HandshakeObserver;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.layout.adapters.ChatListUpdateOperation;
import com.dorvano.client.layout.adapters.QueueSelectionOperation;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Company;
import com.dorvano.core.managers.ComposerStateTask;
import com.jackfelle.jfkit.data.Blocks;

import app.tasks.CompletionSource;

import core.ErrorDisplay;
import core.States;

import crash.CrashController;
import crash.CrashReporter;

import app.dialog.EventBatch;
import dialog.EventCall;
import app.dialog.EventDispatcher;

import dispatch.IndexedRunnable;
import app.dispatch.Logger2;

import emoji.FontLoader;
import emoji.LoaderCallback;
import emoji.MessageUpdateTask;
import emoji.MetadataLoader;

import encoder.CallbackRunnable;
import encoder.CodecEncoder;
import encoder.EncoderCallback;
import encoder.EncoderInputHandler;
import encoder.ObserverNotifier;
import encoder.ObserverRegistry;
import encoder.SurfaceInput;

import app.executors.SerialExecutor;

import emoji.FontProviders;

import holders.CallbackHolder;

import imaging.StateObserver;
import imaging.StateValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import keys.KeyValueStore;

import livedata.CameraStateSource;

import loader.EventTarget;
import loader.LoadListener;

import loading.LoadCallback;

import mediautil.Checks;
import mediautil.RuntimeInfo;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

import playback.FormatInfo;
import playback.PeriodInfo;
import playback.PlayerHandle;

import preview.SurfaceRequestCallback;
import preview.SurfaceViewHost;

import results.ResultCallback;

import session.SessionContainer;
import session.SurfaceTransactions;

import signal.SignalPayload;

import source.MediaPeriodKey;

import state.StateHolder;

import support.Log2;
import support.StateChecks;

import surface.PreviewSurfaceRequest;

import tasks.WritingTask;

import transactions.Transactions;

import ui.ChatRoomHost;

import video.QuirkRegistry;

// Runs the deferred work selected by taskType with up to three arguments.
public final class TaskRunnable implements Runnable {
    /**
     * Decides which case run executes and therefore how the three arguments are cast.
     */
    public final int taskType;
    /**
     * Untyped: each case casts the three arguments to its own types, so the meaning of each slot
     * depends on taskType.
     */
    public final Object taskArg1;
    public final Object taskArg2;
    public final Object taskArg3;

    public void run() {
        switch (taskType) {
            case 0:
                o0 monitor = (o0) taskArg1;
                ComposerStateTask FirebaseCallbackProvider = (ComposerStateTask) taskArg2;
                WritingTask GrpcProvider = (WritingTask) taskArg3;
                // getClass acts only as a null check on monitor, failing before the log line. The
                // third argument is then removed from the list held in monitor.c, which does
                // nothing if it is absent.
                monitor.getClass();
                Log.d("RequestMonitor", "RequestListener " + FirebaseCallbackProvider + " done " + monitor);
                ((List) monitor.c).remove(GrpcProvider);
                break;
            case 1:
                MessageUpdateTask EmojiSpanProvider = (MessageUpdateTask) taskArg1;
                LoadCallback FontDownloadInfo = (LoadCallback) taskArg2;
                ThreadPoolExecutor EmojiExecutors = (ThreadPoolExecutor) taskArg3;

                try {
                    // A null provider for the task's source is thrown as RuntimeException, which
                    // the catch below turns into a failure callback.
                    r0_2 EmojiCompats = FontProviders.find(EmojiSpanProvider.source);
                    if (EmojiCompats == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    FontLoader EmojiSpanProvider_ = (FontLoader) EmojiCompats.b;
                    // The executor is assigned while holding the loader's lock. The same object,
                    // cast to MetadataLoader, then starts the load with a callback that carries
                    // both the result callback and that executor.
                    synchronized (EmojiSpanProvider_.lock) {
                        EmojiSpanProvider_.executor = EmojiExecutors;
                    }

                    ((MetadataLoader) EmojiCompats.b).load(new LoaderCallback(FontDownloadInfo, EmojiExecutors));
                } catch (Throwable throwable) {
                    // Any Throwable from lookup, setup or load is reported to the callback, and
                    // the executor is shut down so it accepts no new tasks.
                    FontDownloadInfo.onFailure(throwable);
                    EmojiExecutors.shutdown();
                }
                break;
            case 2:
                EventRelay MusicMarkupHandler = (EventRelay) taskArg1;
                ListBuilder RenderParser = (ListBuilder) taskArg2;
                MediaPeriodKey Render = (MediaPeriodKey) taskArg3;
                EventDispatcher EmailRender = MusicMarkupHandler.dispatcher;
                // The built list replaces the tracker's queue. first and latest change only when
                // the list is non-empty, and in that case Render must be non-null, since getClass
                // is called on it.
                ItemList MessageBlock = RenderParser.build();
                ErrorDisplay ListRender = EmailRender.queueTracker;
                PlayerHandle Email = EmailRender.player;
                Email.getClass();
                ListRender.getClass();
                ListRender.queue = Mapper.from(MessageBlock);
                if (!MessageBlock.isEmpty()) {
                    ListRender.first = (MediaPeriodKey) MessageBlock.get(0);
                    Render.getClass();
                    ListRender.latest = Render;
                }

                // current is resolved only while it is still null, from the player, the new queue,
                // first and period; an existing value is kept even after the queue changes.
                if ((MediaPeriodKey) ListRender.current == null) {
                    ListRender.current = ErrorDisplay.resolve(Email, (Mapper) ListRender.queue, (MediaPeriodKey) ListRender.first, (PeriodInfo) ListRender.period);
                }

                // The player must be a SessionCore, because its current state is read through that
                // cast before the tracker updates.
                ListRender.update(((SessionCore) Email).currentState());
                break;
            case 3:
                // The pair's first element must be an Integer and its second a MediaPeriodKey.
                // Both go, with the exception, to the owner's event sink, which must be an
                // EventDispatcher.
                PendingEvent TaskLoadTask = (PendingEvent) taskArg1;
                Pair TaskLoadCallback = (Pair) taskArg2;
                Exception TaskLoadCallbackProvider = (Exception) taskArg3;
                ((EventDispatcher) TaskLoadTask.owner.eventSink).onError((Integer) TaskLoadCallback.first, (MediaPeriodKey) TaskLoadCallback.second, TaskLoadCallbackProvider);
                break;
            case 4: {
                AudioInput JsonRpcListener = (AudioInput) taskArg1;
                Executor JsonRpcExecutors = (Executor) taskArg2;
                AudioCallback JsonRpcProvider = (AudioCallback) taskArg3;
                // Ordinal 0 stores the executor and callback, and ordinals 1 and 2 raise
                // AssertionError. Any other ordinal leaves the source unchanged without an error.
                int LifecycleRegistries = States.ordinalOf(JsonRpcListener.state);
                if (LifecycleRegistries == 0) {
                    JsonRpcListener.callbackExecutor = JsonRpcExecutors;
                    JsonRpcListener.callback = JsonRpcProvider;
                } else if (LifecycleRegistries == 1 || LifecycleRegistries == 2) {
                    throw new AssertionError("The audio recording callback must be registered before the audio source is started.");
                }
                break;
            }
            case 5: {
                AudioStreamWrapper oAuth2ProviderProvider = (AudioStreamWrapper) taskArg1;
                CallbackHolder OAuth2ProviderProvider_ = (CallbackHolder) taskArg2;
                SerialExecutor OAuth2ProviderListener = (SerialExecutor) taskArg3;
                AudioRecordStream OAuth2Provider = oAuth2ProviderProvider.stream;
                // Fails if the stream has already started and then checks it has not been
                // released, both before the callback and executor are replaced.
                StateChecks.checkState("AudioStream can not be started when setCallback.", !OAuth2Provider.started.get());
                OAuth2Provider.checkNotReleased();
                OAuth2Provider.callback = OAuth2ProviderProvider_;
                OAuth2Provider.callbackExecutor = OAuth2ProviderListener;
                // On API 29 and up, any recordingCallback already present is passed to c_2.m with
                // the AudioRecord, and one is created when absent. c_2.k then receives the record,
                // the new executor and that callback. Below API 29 only the two fields change.
                if (Build.VERSION.SDK_INT >= 29) {
                    RecordingCallback Proxy = OAuth2Provider.recordingCallback;
                    if (Proxy != null) {
                        com.facebook.react.uimanager.c_2.m(OAuth2Provider.audioRecord, Proxy);
                    }

                    if (OAuth2Provider.recordingCallback == null) {
                        OAuth2Provider.recordingCallback = new RecordingCallback(OAuth2Provider);
                    }

                    com.facebook.react.uimanager.c_2.k(OAuth2Provider.audioRecord, OAuth2ProviderListener, OAuth2Provider.recordingCallback);
                }
                break;
            }
            case 8:
                com.dorvano.client.dependencies.webrtc.HandshakeObserver WebRTCConnectionObserver = (com.dorvano.client.dependencies.webrtc.HandshakeObserver) taskArg1;
                PeerConnection.PeerConnectionState PeerConnectionState = (PeerConnection.PeerConnectionState) taskArg2;
                PeerConnectionClient PeerConnectionClientWrapper = (PeerConnectionClient) taskArg3;
                HandshakeObserver.handleConnectionState(WebRTCConnectionObserver, PeerConnectionState, PeerConnectionClientWrapper);
                break;
            case 11:
                QueueSelectionOperation CustomerQueueQueueSelectionAction = (QueueSelectionOperation) taskArg1;
                ArrayList CustomerQueueAction = (ArrayList) taskArg2;
                DiffUtil.DiffResult CustomerQueueActionExecutors = (DiffUtil.DiffResult) taskArg3;
                QueueSelectionOperation.dispatchUpdate(CustomerQueueQueueSelectionAction, CustomerQueueAction, CustomerQueueActionExecutors);
                break;
            case 12:
                ChatListUpdateOperation MessageDiffUtilCallback = (ChatListUpdateOperation) taskArg1;
                List MessageDiffUtilCallbackLists = (List) taskArg2;
                DiffUtil.DiffResult MessageDiffUtilCallbackExecutors = (DiffUtil.DiffResult) taskArg3;
                ChatListUpdateOperation.applyDiff(MessageDiffUtilCallback, MessageDiffUtilCallbackLists, MessageDiffUtilCallbackExecutors);
                break;
            case 14:
                CustomerCompanySelectionFragment CompanySelectionManager = (CustomerCompanySelectionFragment) taskArg1;
                Company[] CompanyProvider = (Company[]) taskArg2;
                String CompanyExecutors = (String) taskArg3;
                int LoggerLevel;
                LoggerLevel = Logger2.level;
                // Logs the filter and the result count with Locale.US; for filter "ab" and three
                // companies the message ends with "[filter = 'ab'; count = '3']". The array must
                // be non-null, since Arrays.asList is called on it.
                Logger2.logFor(CompanySelectionManager, String.format(Locale.US, "Search companies succeeded. [filter = '%s'; count = '%d']", CompanyExecutors, Arrays.asList(CompanyProvider).size()));
                List<Company> CompanyDownloadCallbackProvider = Arrays.asList(CompanyProvider);
                // The list is shown before onSearchFinished receives the filter.
                CompanySelectionManager.showCompanies(CompanyDownloadCallbackProvider);
                CompanySelectionManager.onSearchFinished(CompanyExecutors);
                break;
            case 15: {
                ExpertChatRoomFragment QueueManager = (ExpertChatRoomFragment) taskArg1;
                String QueueDurationProvider = (String) taskArg2;
                ChatRoomCustomerUpdate QueueDurationExecutors = (ChatRoomCustomerUpdate) taskArg3;
                // Messages reload on every run. The online state changes only when the given room
                // id equals the update's room id, and Objects.equals treats two nulls as equal.
                QueueManager.loadChatMessages();
                if (Objects.equals(QueueDurationProvider, QueueDurationExecutors.getRoomId())) {
                    QueueManager.setOnline(QueueDurationExecutors.isActive());
                }
                break;
            }
            case 16: {
                ExpertChatRoomFragment QueueDurationTimer = (ExpertChatRoomFragment) taskArg1;
                ChatSession QueueDurationSession = (ChatSession) taskArg2;
                ChatSession QueueDurationCallback = (ChatSession) taskArg3;
                // The room switch runs only while the fragment is resumed: exit the old room first,
                // then enter the new one. A null session passes a null id.
                if (QueueDurationTimer.isResumed()) {
                    QueueDurationTimer.exitChatRoom(QueueDurationSession != null ? QueueDurationSession.getId() : null);
                    QueueDurationTimer.enterChatRoom(QueueDurationCallback != null ? QueueDurationCallback.getId() : null);
                    QueueDurationTimer.syncActivityCustomer();
                }
                break;
            }
            case 17:
                String PermissionsProvider2 = (String) taskArg1;
                Activity PermissionsProvider = (Activity) taskArg2;
                HashSet PermissionsExecutors = (HashSet) taskArg3;
                int PermissionsLoggerLevel = Logger2.level;
                Logger2.log("Permissions", String.format(Locale.US, "Requesting permissions. [permissions = '%s']", PermissionsProvider2));
                // The set is copied to a String[] in no fixed order and requested with code 1000,
                // which comes back with the activity's permission result.
                PermissionsProvider.requestPermissions((String[]) PermissionsExecutors.toArray(new String[0]), 1000);
                break;
            case 18:
                com.google.firebase.messaging.g_2 ContentResolverProvider = (com.google.firebase.messaging.g_2) taskArg1;
                Intent NotificationManagerCompatExecutors = (Intent) taskArg2;
                CompletionSource NotificationCompatFactory = (CompletionSource) taskArg3;

                // setResult(null) sits in finally, so the completion source completes even when
                // the call throws; the exception still leaves run.
                try {
                    ContentResolverProvider.b(NotificationManagerCompatExecutors);
                } finally {
                    NotificationCompatFactory.setResult(null);
                }
                break;
            case 19: {
                SessionContainer SessionManager = (SessionContainer) taskArg1;
                FormatInfo OkHttpProvider = (FormatInfo) taskArg2;
                LoadInfo OkHttpConnectionPool = (LoadInfo) taskArg3;
                Recorder OkHttpExecutors = SessionManager.recorder;
                int OkHttpCallback = RuntimeInfo.level;
                EventDispatcher SessionDestroyQueue = OkHttpExecutors.player.eventDispatcher;
                // A fresh event time is created and sent under event id 1009, with an EventCall
                // built from that time, the format, the load info and 1.
                EventBatch SessionDestroyHandler = SessionDestroyQueue.newEventTime();
                SessionDestroyQueue.send(SessionDestroyHandler, 1009, new EventCall(SessionDestroyHandler, OkHttpProvider, OkHttpConnectionPool, 1));
                break;
            }
            case 20: {
                CameraStateSource CameraRepositoryProvider = (CameraStateSource) taskArg1;
                StateValue CameraProviderLiveDataProvider = (StateValue) taskArg2;
                StateValue CameraProviderLiveDataExecutors = (StateValue) taskArg3;
                androidx.lifecycle.z_2 CameraProviderLiveDataHolder = (androidx.lifecycle.b0_2) CameraRepositoryProvider.liveData;
                // A non-null first state is passed to i on the live data holder before the second
                // state is passed to f; a null first state skips only the i call.
                if (CameraProviderLiveDataProvider != null) {
                    CameraProviderLiveDataHolder.i(CameraProviderLiveDataProvider);
                }

                CameraProviderLiveDataHolder.f(CameraProviderLiveDataExecutors);
                break;
            }
            case 21:
                EncoderCallback EncodeExceptionProvider = (EncoderCallback) taskArg1;
                String EncodeExceptionExecutors = (String) taskArg2;
                Throwable EncodeExceptionCallback = (Throwable) taskArg3;
                // The message and the cause are wrapped in one EncodeException before being handed
                // to the callback's onError.
                EncodeExceptionProvider.onError(new EncodeException(EncodeExceptionExecutors, EncodeExceptionCallback));
                break;
            case 22: {
                CodecEncoder EncoderImplProvider = (CodecEncoder) taskArg1;
                ArrayList EncoderImplExecutors = (ArrayList) taskArg2;
                Runnable EncoderImplCallback = (Runnable) taskArg3;
                // Nothing is flushed or stopped when the encoder state is 8. Otherwise flush
                // replaces stop only for a surface input that is not stopped, and only when the
                // device lacks StopCodecAfterSurfaceRemovalCrashMediaServerQuirk; flushed records
                // that choice.
                if (EncoderImplProvider.state != 8) {
                    if (!EncoderImplExecutors.isEmpty()) {
                        Log2.debug(EncoderImplProvider.tag, "encoded data and input buffers are returned");
                    }

                    if (EncoderImplProvider.input instanceof SurfaceInput && !EncoderImplProvider.inputStopped && QuirkRegistry.quirks.find(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        EncoderImplProvider.mediaCodec.flush();
                        EncoderImplProvider.flushed = true;
                    } else {
                        EncoderImplProvider.mediaCodec.stop();
                    }
                }

                // The callback runs before the state is read again, so the branch below sees any
                // state the callback set.
                EncoderImplCallback.run();
                int Class = EncoderImplProvider.state;
                // Example: with state 6 and no flush, the encoder is reset, set to state 1,
                // restarted and then paused after start. State 5 skips the pause, and state 7 only
                // calls onReleased.
                if (Class == 7) {
                    EncoderImplProvider.onReleased();
                } else {
                    if (!EncoderImplProvider.flushed) {
                        EncoderImplProvider.resetState();
                    }

                    EncoderImplProvider.setState(1);
                    if (Class == 5 || Class == 6) {
                        EncoderImplProvider.restart();
                        if (Class == 6) {
                            EncoderImplProvider.pauseAfterStart();
                        }
                    }
                }
                break;
            }
            case 23: {
                ObserverRegistry OneTimeLifecycleProvider = (ObserverRegistry) taskArg1;
                StateObserver OneTimeLifecycleObserver = (StateObserver) taskArg2;
                Executor OneTimeLifecycleExecutors = (Executor) taskArg3;
                Map OneTimeLifecycleStateActions = OneTimeLifecycleProvider.observers;
                // getClass null-checks the observer and the executor before the map is touched;
                // put replaces the executor of an observer that is already registered.
                OneTimeLifecycleObserver.getClass();
                OneTimeLifecycleExecutors.getClass();
                OneTimeLifecycleStateActions.put(OneTimeLifecycleObserver, OneTimeLifecycleExecutors);
                StateHolder Handler = OneTimeLifecycleProvider.state;
                // Right after registration, a notifier built from the observer, 3 and the current
                // state holder runs on the observer's own executor.
                OneTimeLifecycleExecutors.execute(new ObserverNotifier(OneTimeLifecycleObserver, 3, Handler));
                break;
            }
            case 24: {
                EncoderInputHandler AudioStreamObserverProvider = (EncoderInputHandler) taskArg1;
                Executor AudioStreamObserverExecutors = (Executor) taskArg2;
                EncoderCallback AudioStreamObserverCallback = (EncoderCallback) taskArg3;
                CodecEncoder AudioStreamObserver = AudioStreamObserverProvider.encoder;
                // Skipped when the encoder state is 8. A null callback throws NullPointerException
                // out of run, but an executor that rejects the task only produces an error log.
                if (AudioStreamObserver.state != 8) {
                    try {
                        Objects.requireNonNull(AudioStreamObserverCallback);
                        AudioStreamObserverExecutors.execute(new CallbackRunnable(AudioStreamObserverCallback, 1));
                    } catch (RejectedExecutionException e) {
                        Log2.error(AudioStreamObserver.tag, "Unable to post to the supplied executor.", e);
                    }
                }
                break;
            }
            case 25:
                // The listener must be a LoadListener; it receives the target's index and id
                // together with the error.
                EventTarget target = (EventTarget) taskArg1;
                Object listener = taskArg2;
                Exception loadError = (Exception) taskArg3;
                ((LoadListener) listener).onLoadError(target.index, target.id, loadError);
                break;
            case 26: {
                CallbackHolder holder = (CallbackHolder) taskArg1;
                SurfaceView view = (SurfaceView) taskArg2;
                com.google.firebase.messaging.t_2 completionSource = (com.google.firebase.messaging.t_2) taskArg3;

                holder.getClass();
                AttachedSurfaceControl rootSurfaceControl = view.getRootSurfaceControl();
                // With no root surface control nothing happens, and completionSource is never run.
                if (rootSurfaceControl != null) {
                    // The sync group is kept on the holder, and add must return true or
                    // Checks.check fails. completionSource runs before a new transaction is
                    // applied to the root surface control.
                    SurfaceSyncGroup group = androidx.camera.extensions.internal.sessionprocessor.a_2.i();
                    holder.syncGroup = group;
                    Checks.check(group.add(rootSurfaceControl, new IndexedRunnable(15)));
                    completionSource.run();
                    SurfaceTransactions.apply(rootSurfaceControl, Transactions.create());
                }

                break;
            }
            case 27: {
                CrashReporter crashlyticsDataCollection = (CrashReporter) taskArg1;
                String str = (String) taskArg2;
                String str2 = (String) taskArg3;
                CrashController controller = crashlyticsDataCollection.controller;
                controller.getClass();
                // A failed put is handled below rather than ending the task.
                try {
                    ((KeyValueStore) controller.metadata.attributes).put(str, str2);
                } catch (IllegalArgumentException e) {
                    Context context = controller.context;
                    // Flag bit 2 is ApplicationInfo.FLAG_DEBUGGABLE: a debuggable app rethrows the
                    // IllegalArgumentException, and any other app logs it and continues. A null
                    // context also only logs.
                    if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
                        throw e;
                    }

                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                }

                break;
            }
            case 28: {
                SurfaceViewHost surfaceViewHost = (SurfaceViewHost) taskArg1;
                PreviewSurfaceRequest surfaceRequest = (PreviewSurfaceRequest) taskArg2;
                com.google.firebase.messaging.m_2 surfaceListener = (com.google.firebase.messaging.m_2) taskArg3;
                SurfaceRequestCallback requestCallback = surfaceViewHost.callback;
                // The callback is cleared first on both paths.
                requestCallback.clear();
                // A detached callback consumes its flag, declines the request and passes null to
                // completer.b, without storing the request.
                if (requestCallback.detached) {
                    requestCallback.detached = false;
                    surfaceRequest.decline();
                    surfaceRequest.completer.b(null);
                    return;
                } else {
                    requestCallback.request = surfaceRequest;
                    requestCallback.listener = surfaceListener;
                    Size size = (Size) surfaceRequest.resolution;
                    requestCallback.targetSize = size;
                    requestCallback.surfaceProvided = false;
                    // If tryToComplete fails, the host SurfaceView's holder is set to the
                    // requested width and height, and the request stays stored on the callback for
                    // a later attempt.
                    if (!requestCallback.tryToComplete()) {
                        Log2.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                        ((SurfaceView) requestCallback.host.surfaceView).getHolder().setFixedSize(size.getWidth(), size.getHeight());
                        return;
                    }
                    return;
                }
            }
            // Every unmatched selector lands here: the container is attached before the result
            // callback is set.
            default:
                ChatRoomHost chatRoomFragment = (ChatRoomHost) taskArg1;
                ActionConsumer chatRoomContainer = (ActionConsumer) taskArg2;
                ResultCallback taskLoadCallback = (ResultCallback) taskArg3;
                chatRoomFragment.attach(chatRoomContainer);
                chatRoomFragment.setCallback(taskLoadCallback);
        }
    }

    /**
     * Arguments are stored as given, with no type or null checks, so a mismatch surfaces only when
     * run casts it.
     */
    public TaskRunnable(int taskType, Object taskArg1, Object taskArg2, Object taskArg3) {
        this.taskType = taskType;
        this.taskArg1 = taskArg1;
        this.taskArg2 = taskArg2;
        this.taskArg3 = taskArg3;
    }

    /**
     * Always selects case 21. The int argument is not stored, so only the message and the cause
     * reach the EncodeException.
     */
    public TaskRunnable(EncoderCallback EncodeTaskCallbackListener, int IgnoredEncoderStatus, String EncodeTaskCallbackExecutors, Throwable EncodeTaskCallback) {
        this.taskType = 21;
        this.taskArg1 = EncodeTaskCallbackListener;
        this.taskArg2 = EncodeTaskCallbackExecutors;
        this.taskArg3 = EncodeTaskCallback;
    }
}
