package app.dispatch2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;

import androidx.camera.core.impl.DeferrableSurface;

import playback.EditTextConfigurer;

import capture.TakePictureCallable;

import components.TraceTask;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Optional;

import camera.CaptureResult;
import camera.AccessibilityUtils;
import camera.CaptureCallback;
import camera.CaptureSetup;

import cameraconfig.ConsumerBlock;
import cameraconfig.ChatContext;
import cameraconfig.PlatformSpinnerListener;
import cameraconfig.ChatAdapter;
import cameraconfig.ProcessorStage;

import app.tasks.SuccessListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import futures.MultiMessageUpdateTask;
import futures.MessageUpdateTask;

import source.ChatPhotoBlock;
import source.CustomerContinuation;
import source.ActionHandler;

import imagecapture.CustomerActivityTask;

import results.ResultSource;

import app.tasks2.ListenableFuture;

import camerainterop.CameraCaptureQueue;
import camerainterop.ExpertActivityCallback;
import camerainterop.ErrorDisplay;
import camerainterop.ClientService;
import camerainterop.CameraListener;

import extractors.ResultItem;
import extractors.TransferResult;

import support.Log2;
import camerautil.ExecutorHolder;

import config.SignOutHolder;

/**
 * One callback object covers many interfaces. The meaning of first and second depends on kind, and
 * a kind paired with the wrong types fails with ClassCastException when it is cast.
 */
public final class DispatchCallback implements TraceTask, Optional.Builder, TransferResult, ResultSource, resolvers.Resolver,
        CaptureCallback, SuccessListener, guards.Retryable, eventstore.EventSink, progress.ProgressSink,
        futures.ResultHandler, Blocks.BlockWithError, ChatContext {

    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchCallback(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object o) {
        EditTextConfigurer configurer = (EditTextConfigurer) this.first;
        ActionHandler handler = (ActionHandler) this.second;
        ((CustomerContinuation) o).onEvent(configurer.index, (ChatPhotoBlock) configurer.block, handler);
    }

    @Override
    public ListenableFuture apply(Object o) {
        switch (this.kind) {
            case 13:
                {
                    CustomerActivityTask task = (CustomerActivityTask) this.first;
                    ArrayList stages = (ArrayList) this.second;
                    processing.PipelineProvider provider = task.provider;
                    PlatformSpinnerListener qualityConfig = ((ConsumerBlock) stages.get(0)).config;
                    cameraconfig.ConfigOption qualityOption = ConsumerBlock.QUALITY_OPTION;
                    // 100 is used when the option is absent, which the retrieve call signals with
                    // IllegalArgumentException. A null value still fails at requireNonNull.
                    Object quality = 100;
                    try {
                        quality = qualityConfig.retrieveOption(qualityOption);
                    } catch (IllegalArgumentException e) {}
                    Integer integer = (Integer) quality;
                    Objects.requireNonNull(integer);
                    int qualityValue = integer;
                    PlatformSpinnerListener rotationConfig = ((ConsumerBlock) stages.get(0)).config;
                    cameraconfig.ConfigOption rotationOption = ConsumerBlock.ROTATION_OPTION;
                    // Rotation falls back to 0 in the same way.
                    Object rotation = 0;
                    try {
                        rotation = rotationConfig.retrieveOption(rotationOption);
                    } catch (IllegalArgumentException e) {}
                    Integer integer1 = (Integer) rotation;
                    Objects.requireNonNull(integer1);
                    int rotationValue = integer1;
                    pipeline.ProcessingPipeline processingPipeline = ((imagecapture.CaptureConfig) provider.node).pipeline;
                    ListenableFuture result;
                    // Without a pipeline, a failed future is returned rather than an exception
                    // thrown to the caller.
                    if (processingPipeline != null) {
                        effects.CameraPipeline cameraPipeline = (effects.CameraPipeline) processingPipeline.owner;
                        result = MultiMessageUpdateTask.wrap(
                                async.Futures.of(new TakePictureCallable(cameraPipeline, qualityValue, rotationValue)));
                    } else {
                        Exception exception = new Exception("Failed to take picture: pipeline is not ready.");
                        result = new MessageUpdateTask(1, exception);
                    }
                    return result;
                }
            case 16:
                {
                    CameraCaptureQueue queue = (CameraCaptureQueue) this.first;
                    ProcessorStage stage = (AccessibilityUtils) this.second;
                    // The queue is closed and the stage detached before the release future is
                    // handed back.
                    queue.close();
                    stage.detach();
                    return queue.release();
                }
            case 17:
                {
                    ClientService service = (ClientService) this.first;
                    resolvers.ResultListener listener = (resolvers.ResultListener) this.second;
                    // 3 seconds gives 3000 ms for the timeout.
                    long toMillis = TimeUnit.SECONDS.toMillis(3L);
                    ScheduledExecutorService scheduler = service.scheduler;
                    return async.Futures.of(new timeouts.TimeoutTask(listener, scheduler, toMillis, 1));
                }
            default:
                {
                    CameraListener listener = (CameraListener) this.first;
                    ArrayList deferredSurfaces = (ArrayList) this.second;
                    List list = (List) o;
                    Log2.debug("SyncCaptureSessionBase", "[" + listener + "] getSurface done with results: " + list);
                    MessageUpdateTask result;
                    // An empty result fails the future instead of opening a session without
                    // surfaces.
                    if (list.isEmpty()) {
                        IllegalArgumentException exception = new IllegalArgumentException("Unable to open capture session without surfaces");
                        result = new MessageUpdateTask(1, exception);
                    } else if (list.contains(null)) {
                        // Assumes the results line up by index with deferredSurfaces, so the first
                        // null result names the surface at the same position.
                        DeferrableSurface.SurfaceClosedException exception = new DeferrableSurface.SurfaceClosedException("Surface closed",
                                (ProcessorStage) deferredSurfaces.get(list.indexOf(null)));
                        result = new MessageUpdateTask(1, exception);
                    } else {
                        result = MultiMessageUpdateTask.immediate(list);
                    }
                    return result;
                }
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 7:
                {
                    scheduling.EventStore store = (scheduling.EventStore) this.first;
                    Iterable ids = (Iterable) this.second;
                    eventstore.EventDatabase database = (eventstore.EventDatabase) store.repository;
                    // An empty id set skips the delete statement entirely.
                    if (ids.iterator().hasNext()) {
                        String s = "DELETE FROM events WHERE _id in " + eventstore.EventDatabase.toInClause(ids);
                        database.getDatabase().compileStatement(s).execute();
                    }
                    return null;
                }
            default:
                {
                    scheduling.EventStore store = (scheduling.EventStore) this.first;
                    for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                        eventstore.EventIndex index = (eventstore.EventIndex) store.eventIndex;
                        // The Integer count widens to long for recordDropped.
                        long count = ((Integer) entry.getValue()).intValue();
                        String key = (String) entry.getKey();
                        ((eventstore.EventDatabase) index).recordDropped(count, transport.ErrorKind.INVALID_PAYLOD, key);
                    }
                    return null;
                }
        }
    }

    @Override
    public Object build() {
        return app.chat.expert.FragmentRegistry.buildAndNotify((Optional.Builder) this.first, (WeakReference) this.second);
    }

    @Override
    public void onOption(cameraconfig.ConfigOption option) {
        cameracontrol.CameraStateHolder holder = (cameracontrol.CameraStateHolder) this.first;
        ChatAdapter values = (SignOutHolder) this.second;
        holder.bundle.insert(option, values.getPriority(option), values.retrieveValue(option));
    }

    @Override
    public void onResult(CaptureResult captureResult) {
        effects.CameraPipeline cameraPipeline = (effects.CameraPipeline) this.first;
        CaptureSetup captureSetup = (CaptureSetup) this.second;
        surfaces.OutputFormat outputFormat;
        // YUV is chosen only when the capability is available and this result requested it.
        // Otherwise the default format is used.
        if (captureSetup.capability.isAvailable() && captureResult.requested) {
            outputFormat = surfaces.OutputFormat.YUV;
        } else {
            outputFormat = surfaces.OutputFormat.DEFAULT;
        }
        effects.CameraFuture cameraFuture = cameraPipeline.future;
        // The future must not be released and must be touched only from its own thread before its
        // format changes.
        surfaces.SurfaceUtils.checkState((AtomicBoolean) cameraFuture.released, true);
        surfaces.SurfaceUtils.checkThread((Thread) cameraFuture.thread);
        // Reconfigures only when the format actually changes, so repeated results with the same
        // format cost nothing.
        if ((surfaces.OutputFormat) cameraFuture.format != outputFormat) {
            cameraFuture.format = outputFormat;
            cameraFuture.reconfigure(cameraFuture.current);
        }
    }

    @Override
    public void onSuccess(Object o) {
        BarcodeScanCallbacks callbacks = (BarcodeScanCallbacks) this.first;
        Map counts = (Map) this.second;
        List list = (List) o;
        if (!list.isEmpty()) {
            for (barcodes.BarcodeResult result : (List<barcodes.BarcodeResult>) list) {
                if (result.bounds != null) {
                    String text = result.barcode.getText();
                    if (text == null) {
                        continue;
                    }
                    // A value is only reported after it was detected five times
                    synchronized (counts) {
                        Integer count = (Integer) counts.get(text);
                        Integer zero = 0;
                        if (count == null) {
                            count = zero;
                        }
                        int next = count.intValue() + 1;
                        if (next < 5) {
                            counts.put(text, next);
                            continue;
                        }
                        counts.clear();
                    }
                    callbacks.onBarcodeFound(text);
                    // Only one value is reported per call, and the remaining results are not
                    // examined. Results without bounds or text are skipped.
                    return;
                }
            }
        }
    }

    @Override
    public ResultItem[] createItems() {
        source.SourceProvider provider = (source.SourceProvider) this.first;
        formats.FormatInfo format = (formats.FormatInfo) this.second;
        // Always returns exactly one item: a parsed item when the factory supports the format,
        // otherwise a fallback.
        return new ResultItem[]{provider.factory.supports(format)
                ? new parsed.ParsedItem(provider.factory.createFor(format), null)
                : new fallback.FallbackItem(format)};
    }

    @Override
    public void i(Throwable throwable) {
        StateMachine stateMachine = (StateMachine) this.first;
        Blocks.SimpleCompletionBlock completion = (Blocks.SimpleCompletionBlock) this.second;
        // A null completion means no one is waiting, so nothing is posted. The throwable must be a
        // jfkit Error or the cast fails.
        if (completion != null) {
            stateMachine.d(new statemachine.CompletionTask(completion, 5, (com.jackfelle.jfkit.data.Error) throwable));
        }
    }

    @Override
    public Object create(ErrorDisplay container) {
        switch (this.kind) {
            case 0:
                {
                    String name = (String) this.first;
                    extractors.AppInfoRequest request = (extractors.AppInfoRequest) this.second;
                    Context context = (Context) container.get(Context.class);
                    String s;
                    // 3 gives the target SDK, 4 the minimum SDK, 5 the device form factor, and any
                    // other value the installer package. Each yields "" when the value is
                    // unavailable.
                    switch (request.kind) {
                        case 3:
                            {
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                if (applicationInfo != null) {
                                    s = String.valueOf(applicationInfo.targetSdkVersion);
                                    break;
                                }
                                s = "";
                                break;
                            }
                        case 4:
                            {
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                if (applicationInfo != null) {
                                    s = String.valueOf(applicationInfo.minSdkVersion);
                                    break;
                                }
                                s = "";
                                break;
                            }
                        case 5:
                            {
                                int sdkInt = Build.VERSION.SDK_INT;
                                // The first matching feature wins, so a device reporting several
                                // types gets the earliest one checked.
                                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                                    s = "tv";
                                    break;
                                }
                                if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                                    s = "watch";
                                    break;
                                }
                                if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                                    s = "auto";
                                    break;
                                }
                                // The embedded feature is checked only from API 26 on.
                                if (sdkInt >= 26 && context.getPackageManager()
                                        .hasSystemFeature("android.hardware.type.embedded")) {
                                    s = "embedded";
                                    break;
                                }
                                s = "";
                                break;
                            }
                        default:
                            {
                                String installerPackageName = context.getPackageManager()
                                        .getInstallerPackageName(context.getPackageName());
                                if (installerPackageName != null) {
                                    s = FirebaseCommonRegistrar.a(installerPackageName);
                                    break;
                                }
                                s = "";
                                break;
                            }
                    }
                    return new StartAssistanceBlock(name, s);
                }
            default:
                {
                    String sectionName = (String) this.first;
                    components.TracedTask tracedTask = (components.TracedTask) this.second;
                    try {
                        // endSection runs in finally, so the trace section is closed even when the
                        // factory throws.
                        Trace.beginSection(sectionName);
                        return tracedTask.factory.create(container);
                    } finally {
                        Trace.endSection();
                    }
                }
        }
    }

    @Override
    public Object attach(androidx.concurrent.futures.b_2 completer) {
        switch (this.kind) {
            case 4:
                {
                    effects.CameraPipeline cameraPipeline = (effects.CameraPipeline) this.first;
                    camera.CameraSession cameraSession = (camera.CameraSession) this.second;
                    Map map = Collections.EMPTY_MAP;
                    cameraPipeline.submit(new runnables.TaskRunnable(cameraPipeline, cameraSession, completer),
                            new inline.InlineExecutor(15));
                    // The returned string labels the pending operation. The completer is completed
                    // later by the submitted task.
                    return "Init GlRenderer";
                }
            case 10:
                {
                    rendering.RendererPipeline rendererPipeline = (rendering.RendererPipeline) this.first;
                    camera.CameraSession cameraSession = (camera.CameraSession) this.second;
                    Map map = Collections.EMPTY_MAP;
                    rendererPipeline.schedule(new runnables.TaskRunnable(rendererPipeline, cameraSession, completer),
                            new inline.InlineExecutor(15));
                    return "Init GlRenderer";
                }
            case 18:
                {
                    ClientService clientService = (ClientService) this.first;
                    AtomicReference reference = (AtomicReference) this.second;
                    // The flash start work runs on the main thread.
                    ExecutorHolder.mainThread().execute(new runnables.TaskRunnable(14, clientService, reference, completer));
                    return "OnScreenFlashStart";
                }
            case 19:
                {
                    ExpertActivityCallback callback = (ExpertActivityCallback) this.first;
                    focus.FocusAction focusAction = (focus.FocusAction) this.second;
                    callback.executor.execute(new runnables.TaskRunnable(15, callback, completer, focusAction));
                    return "startFocusAndMetering";
                }
            default:
                {
                    zoom.ZoomController controller = (zoom.ZoomController) this.first;
                    zoomstate.ZoomValue zoomValue = (zoomstate.ZoomValue) this.second;
                    ((executors.SequentialExecutor) controller.cameraExecutor)
                            .execute(new runnables.TaskRunnable(16, controller, completer, zoomValue));
                    return "setZoomRatio";
                }
        }
    }

    @Override
    public void onCancel() {
        cancellation.CancelAction cancelAction = (cancellation.CancelAction) this.first;
        androidx.fragment.app.d_2 runnable = (androidx.fragment.app.d_2) this.second;
        // Cancels first, then runs the follow-up runnable.
        cancelAction.cancel();
        runnable.run();
    }

    /**
     * Fixes kind to 4, matching the CameraPipeline branch of attach.
     */
    public DispatchCallback(effects.CameraPipeline first, camera.CameraSession second) {
        this.kind = 4;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes kind to 10, matching the RendererPipeline branch of attach.
     */
    public DispatchCallback(rendering.RendererPipeline first, camera.CameraSession second) {
        this.kind = 10;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object applyTo(Object o) {
        eventstore.EventDatabase eventDatabase = (eventstore.EventDatabase) this.first;
        events.EventFilter filter = (events.EventFilter) this.second;
        SQLiteDatabase database = (SQLiteDatabase) o;
        eventstore.StoreConfig storeConfig = eventDatabase.storeConfig;
        // Events with the filter's priority are loaded first, up to the full limit. Example: limit
        // 100 with 70 found leaves room for 30 more from the other priorities, taken in enum order
        // until the room runs out.
        ArrayList list = eventDatabase.loadEvents(database, filter, storeConfig.limit);
        // Fill the remaining room with events of the other priorities
        for (priorities.EventPriority priority : priorities.EventPriority.values()) {
            if (priority != filter.priority) {
                int remaining = storeConfig.limit - list.size();
                if (remaining <= 0) {
                    break;
                }
                list.addAll(eventDatabase.loadEvents(database, filter.withPriority(priority), remaining));
            }
        }
        HashMap map = new HashMap<>();
        // Builds a selection such as "event_id IN (1,2,3)", with no comma after the last id.
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            builder.append(((eventstore.StoredEvent) list.get(i)).id);
            if (i < list.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder selection = builder.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Keys are boxed Long values, and the long lookup autoboxes to an equal Long, so
                // rows with the same event_id collect into one set.
                Set set = (Set) map.get(eventId);
                if (set == null) {
                    set = new HashSet<>();
                    map.put(eventId, set);
                }
                set.add(new eventstore.Metadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            eventstore.StoredEvent storedEvent = (eventstore.StoredEvent) iterator.next();
            long eventId = storedEvent.id;
            // Events with no metadata rows stay in the list unchanged.
            if (!map.containsKey(eventId)) {
                continue;
            }
            events.EventBuilder eventBuilder = storedEvent.event.toBuilder();
            for (eventstore.Metadata metadata : (Set<eventstore.Metadata>) map.get(eventId)) {
                eventBuilder.addMetadata(metadata.key, metadata.value);
            }
            events.EventFilter context = storedEvent.context;
            events.Event event = eventBuilder.build();
            // Replaces the element in place, so list order is kept along with id and context.
            iterator.set(new eventstore.StoredEvent(eventId, context, event));
        }
        return list;
    }
}
