/*
 * Runs one of many unrelated callbacks chosen by kind: task continuations, socket and polling
 * transport events, measurement service connection steps, list item animations, barcode scanner
 * release, reference cleanup and a serial executor's worker loop. Each branch casts target and
 * payload to the types that branch expects, so the constructor used and the kind must match, or
 * run fails with ClassCastException. Kind 19 is the worker of a SerialExecutor: it drains the
 * shared queue under the queue's lock, tracks workerState, and keeps the current task in payload
 * so toString can report it. Kinds 4 and 12 can post this same object to run again later.
 */
package app.tasks2;

import common.ActionCompletion;
import common.BitmapLoadOperation;
import common.ImageTask;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b1_2;
import androidx.recyclerview.widget.e0_2;
import androidx.recyclerview.widget.j0_2;
import androidx.recyclerview.widget.k_2;
import androidx.recyclerview.widget.m_2;
import androidx.recyclerview.widget.w1_2;

import events.ActivityCallbacks;

import com.facebook.react.uimanager.g0_2;
import com.facebook.react.uimanager.m0_2;
import com.facebook.react.uimanager.v0_2;
import com.google.android.gms.cloudmessaging.zzt;
import com.google.android.gms.internal.measurement.t0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.y_2;

import app.measurement.client.MeasurementService;
import app.measurement.client.SessionTracker;
import app.measurement.client.ConfigSnapshot;
import app.measurement.client.ServiceConnectionHandler;
import app.measurement.client.EditorCompletion;
import app.measurement.client.TriggerRecord;
import app.measurement.client.InvitationVisibility;
import app.measurement.client.ScreenInfo;
import app.measurement.client.MeasurementSession;
import app.measurement.client.AppComponents;
import app.measurement.client.MeasurementServiceInterface;
import app.measurement.client.TaskCallback;

import app.handlers.FormatConverter;
import app.handlers.ScannerClient;

import app.intent.FocusListener;
import app.intent.ServiceTask;
import app.intent.WritingTask;

import app.tasks.ConnectionEvent;
import app.tasks.CompletionSource;
import app.tasks.ContinuationListener;
import app.tasks.FailureListener;
import app.tasks.PendingTask;
import app.tasks.TaskCompletionListener;
import app.tasks.TaskContinuation;
import app.tasks.TaskExecutors;

import utils.BackgroundExecutor;
import background.TrackedReference;

import caches.ClientCache;
import caches.DetectorCache;

import dispatch.Event;
import dispatch.EventDispatcher;

import emitter.EventListener;

import engine.EngineSocket;

import executors.SerialExecutor;

import failures.FailureAccess;

import fonts.FontRequestHolder;

import futures.MoreFutures;

import listeners.ListenerExecutor;

import logevents.EventSupplier;

import options.OptionsBuilder;

import packet.PacketOut;
import packet.PacketParser;

import protocol.SocketPacket;

import runnables.DeferredRunnable;

import strings.ValueHolder;

import text.ToStringBuilder;

import threading.ThreadUtils;

import transport.DrainableSocket;
import transport.PauseListener;
import transport.PollingRequest;
import transport.RequestCallback;
import transport.SocketHolder;
import transport.WebSocketTransport;

import typeface.FontCallback;

import util.Preconditions;

import io.socket.engineio.client.EngineIOException;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

import display.ErrorDisplay;

import telemetry.EventLogger;
import telemetry.EventType;
import telemetry.LibraryType;
import telemetry.ScannerOptions;

/**
 * Runnable whose work is selected by {@code kind}; {@code target} and {@code payload}
 * hold the objects that work operates on.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Branch selector read by run and toString; values 0 to 28 have their own case and any other
     * value runs the font callback branch.
     */
    public final int kind;
    /**
     * Not final so that kind 19 can reuse it as the runnable being executed; it is null between
     * tasks, which toString then reports as the executor's state.
     */
    public Object payload;
    /**
     * Object the branch acts on; for kind 19 it is the SerialExecutor whose queue this worker
     * drains.
     */
    public final Object target;

    /**
     * The flag argument is neither stored nor read; this constructor and the next one differ only
     * in argument order.
     */
    public TaskRunnable(Object target, Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds the queue worker for the given executor; payload starts null, so toString reports the
     * executor's state until a task is taken.
     */
    public TaskRunnable(SerialExecutor executor) {
        this.kind = 19;
        this.target = executor;
    }

    public TaskRunnable(Object payload, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always selects kind 4, whatever kind is passed; the helper and animation are read again each
     * time the object is posted back to its RecyclerView.
     */
    public TaskRunnable(j0_2 helper, e0_2 animation, int kind) {
        this.kind = 4;
        this.target = helper;
        this.payload = animation;
    }

    /**
     * Used by kind 27: under the lock held in the listener's primary field, hands the task's
     * exception to the FailureListener kept in its secondary field; checkNotNull throws if the
     * task carries no exception.
     */
    private final void setException() {
        synchronized (((TaskCompletionListener) this.target).primary) {
            FailureListener container = (FailureListener) ((TaskCompletionListener) this.target).secondary;
            Exception nullException = ((ConnectionEvent) this.payload).getException();
            Preconditions.checkNotNull(nullException);
            container.onFailure(nullException);
        }
    }

    /** Runs queued tasks of the executor until its queue is empty. */
    public void drainQueue() {
        SerialExecutor executor = (SerialExecutor) this.target;
        boolean hasSetRunning = false;
        boolean interruptedDuringTask = false;
        try {
            while (true) {
                synchronized (executor.queue) {
                    // Only the first pass claims the worker slot; later passes keep the RUNNING
                    // state set here.
                    if (!hasSetRunning) {
                        // State 4 is RUNNING in toString's mapping; if the executor is already in
                        // that state, this worker returns without touching the queue.
                        if (executor.workerState == 4) {
                            return;
                        }
                        // Counts each time a worker moves the executor into RUNNING.
                        executor.workerRunCount += 1L;
                        executor.workerState = 4;
                        hasSetRunning = true;
                    }
                    // Polling and the switch to IDLE happen under the same lock, so code that
                    // locks the queue sees either a RUNNING worker that will poll again or an IDLE
                    // executor with an empty queue.
                    this.payload = (Runnable) executor.queue.poll();
                    if (this.payload == null) {
                        // State 1 is IDLE; the worker exits because the queue is empty.
                        executor.workerState = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task, so one task's interrupt does not
                // reach the next, while remembering that one occurred.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException e) {
                    // A failing task is logged at SEVERE and the loop moves on to the next one; an
                    // Error is not caught here and leaves the loop.
                    SerialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.payload, e);
                } finally {
                    // Cleared even when the task throws, so toString never names a task that has
                    // already finished.
                    this.payload = null;
                }
            }
        } finally {
            // Restores the interrupt on the calling thread once draining stops, if any task left
            // one set.
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Throwable failure = null;
                EditorCompletion editorCompletion = (EditorCompletion) this.target;
                ListenableFuture listenableFuture = (ListenableFuture) this.payload;
                // Fast path: when the future is a FailureAccess and a PushTokenBlock whose value
                // is an a_2, that object's a field is reported as the failure without calling
                // getDone.
                if (listenableFuture instanceof FailureAccess) {
                    MultiMessageUpdateTask future = (MultiMessageUpdateTask) listenableFuture;
                    if (future instanceof PushTokenBlock) {
                        Object value = future.value;
                        if (value instanceof com.google.common.util.concurrent.a_2) {
                            failure = ((com.google.common.util.concurrent.a_2) value).a;
                        }
                    }
                    if (failure != null) {
                        editorCompletion.onFailure(failure);
                        return;
                    }
                }
                try {
                    // Reached when the fast path found no failure; an ExecutionException is
                    // unwrapped to its cause, and any other Throwable is reported as it is.
                    MoreFutures.getDone(listenableFuture);
                } catch (ExecutionException e) {
                    editorCompletion.onFailure(e.getCause());
                    return;
                } catch (Throwable th2) {
                    editorCompletion.onFailure(th2);
                    return;
                }
                // On success the tracker, checked to be on its worker thread, leaves the
                // registering state, sets triggerState to 1, logs the trigger URI and moves on to
                // the next trigger.
                SessionTracker sessionTracker = (SessionTracker) editorCompletion.tracker;
                sessionTracker.checkOnWorkerThread();
                editorCompletion.finish();
                sessionTracker.registeringTriggers = false;
                sessionTracker.triggerState = 1;
                sessionTracker.log().debug.logValue(((TriggerRecord) editorCompletion.trigger).uri, "Successfully registered trigger URI");
                sessionTracker.registerNextTrigger();
                return;
            case 1:
                WritingTask writingTask = (WritingTask) this.payload;
                int itemId = ((FocusListener) this.target).requestId;
                // Locked on the task so lookup and removal happen as one step; if the request is
                // already gone, the timeout does nothing.
                synchronized (writingTask) {
                    FocusListener request = (FocusListener) writingTask.pendingRequests.get(itemId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + itemId);
                        writingTask.pendingRequests.remove(itemId);
                        // The waiting request fails with a timeout exception, and checkIdle runs
                        // now that one request fewer is pending.
                        request.fail(new zzt("Timed out waiting for response", null));
                        writingTask.checkIdle();
                    }
                }
                return;
            case 2:
                Object[] args = (Object[]) this.payload;
                ActionCompletion ack = (ActionCompletion) this.target;
                boolean[] sent = ack.sent;
                // The shared flag makes the ack one-shot: a second run for the same ack sends
                // nothing.
                if (!sent[0]) {
                    sent[0] = true;
                    if (ImageTask.logger.isLoggable(Level.FINE)) {
                        Logger logger = ImageTask.logger;
                        // Logs null rather than an empty array when there are no arguments.
                        logger.fine(String.format("sending ack %s", args.length != 0 ? args : null));
                    }
                    JSONArray array = new JSONArray();
                    for (Object item : args) {
                        array.put(item);
                    }
                    // Each argument becomes one element of the JSON array, sent in a packet of
                    // type 3 that carries the ack id.
                    SocketPacket packet = new SocketPacket(3, array);
                    packet.id = ack.ackId;
                    ack.socket.sendPacket(packet);
                    return;
                }
                return;
            case 3:
                m_2 defaultAnimator = (m_2) this.target;
                ArrayList changes = (ArrayList) this.payload;
                int size = changes.size();
                for (int i = 0; i < size; i++) {
                    k_2 changeInfo = (k_2) changes.get(i);

                    ArrayList animations = defaultAnimator.r;

                    long duration = defaultAnimator.f;

                    View view = null;
                    // Either holder may be null; only views that are present are animated.
                    w1_2 oldHolder = changeInfo.a;
                    View oldView = oldHolder == null ? null : oldHolder.a;
                    w1_2 newHolder = changeInfo.b;
                    View newView = newHolder != null ? newHolder.a : null;
                    if (oldView != null) {
                        ViewPropertyAnimator viewPropertyAnimatorDuration = oldView.animate().setDuration(duration);
                        // Each holder is added to the animations list before its animation starts.
                        animations.add(changeInfo.a);
                        // The old view moves by the difference of the change's coordinates while
                        // fading out; for example c = 10 and e = 50 give translationX 40.
                        viewPropertyAnimatorDuration.translationX(changeInfo.e - changeInfo.c);
                        viewPropertyAnimatorDuration.translationY(changeInfo.f - changeInfo.d);
                        viewPropertyAnimatorDuration.alpha(0.0f).setListener(new androidx.recyclerview.widget.j(defaultAnimator, changeInfo, viewPropertyAnimatorDuration, oldView, 0)).start();
                    }
                    if (newView != null) {
                        view = newView;
                    }
                    if (view != null) {
                        ViewPropertyAnimator viewPropertyAnimatorAnimate = view.animate();
                        animations.add(changeInfo.b);
                        // The new view returns to zero translation and full opacity over the same
                        // duration as the old one.
                        viewPropertyAnimatorAnimate.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new androidx.recyclerview.widget.j(defaultAnimator, changeInfo, viewPropertyAnimatorAnimate, view, 1)).start();
                    }
                }
                // Once every change in the batch is started, the batch list is emptied and removed
                // from n.
                changes.clear();
                defaultAnimator.n.remove(changes);
                return;
            case 4:
                e0_2 animation = (e0_2) this.payload;
                j0_2 helper = (j0_2) this.target;
                RecyclerView recyclerView = helper.q;
                // Proceeds only while the helper has a RecyclerView, its D0 flag is set, the
                // animation's k flag is clear and e.b() is not -1; otherwise the runnable stops
                // without posting itself again.
                if (recyclerView != null && recyclerView.D0 && !animation.k && animation.e.b() != -1) {
                    b1_2 itemAnimator = helper.q.getItemAnimator();
                    // When the item animator's f() is false and every recover animation has its l
                    // flag set, the branch ends; in every other case the same runnable is posted
                    // to the RecyclerView to try again.
                    if (!(itemAnimator != null && itemAnimator.f())) {
                        ArrayList recoverAnimations = helper.o;
                        int size2 = recoverAnimations.size();
                        boolean allDone = true;
                        for (int i2 = 0; i2 < size2; i2++) {
                            if (!((e0_2) recoverAnimations.get(i2)).l) {
                                allDone = false;
                                break;
                            }
                        }
                        if (allDone) {
                            // getClass here only forces a NullPointerException if l is null.
                            helper.l.getClass();
                            return;
                        }
                    }
                    helper.q.post(this);
                    return;
                }
                return;
            case 5:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((ActivityCallbacks) this.target);
                return;
            case 6:
                // Blocks on the reference queue for the next enqueued reference and repeats while
                // the set is non-empty; interrupts are swallowed and the set is checked again, so
                // the loop ends only when the set is empty at the check.
                while (!((Set) this.target).isEmpty()) {
                    try {
                        TrackedReference reference = (TrackedReference) ((ReferenceQueue) this.payload).remove();
                        // Only a reference that is still in liveReferences is cleared; one already
                        // removed from it is skipped.
                        if (!reference.liveReferences.remove(reference)) {
                            continue;
                        }
                        reference.clear();
                    } catch (InterruptedException unused) {
                    }
                }
                return;
            case 7:
                ScannerClient scanner = (ScannerClient) this.payload;
                CompletionSource taskCompletionSource = (CompletionSource) this.target;
                // checkState throws if the count goes below zero. Example: with refCount 2 the
                // first run leaves 1 and only clears the caches and completes; the second reaches
                // 0 and also releases the detector.
                int remaining = scanner.refCount.decrementAndGet();
                Preconditions.checkState(remaining >= 0);
                if (remaining == 0) {
                    // The last release frees the detector under the scanner's lock, sets the
                    // static closed flag, and queues a close event on the background executor that
                    // carries the thick or thin library type and the configured formats.
                    synchronized (scanner) {
                        scanner.detector.release();
                        ScannerClient.closed = true;
                        ErrorDisplay logEvent = new ErrorDisplay(14);
                        LibraryType type = scanner.thickLibrary ? LibraryType.TYPE_THICK : LibraryType.TYPE_THIN;
                        EventLogger eventLogger = scanner.eventLogger;
                        logEvent.type = type;
                        OptionsBuilder optionsBuilder = new OptionsBuilder();
                        optionsBuilder.formats = FormatConverter.convert(scanner.options);
                        logEvent.options = new ScannerOptions(optionsBuilder);
                        BackgroundExecutor.INSTANCE.execute(new BitmapLoadOperation(eventLogger, new EventSupplier(logEvent, 0), EventType.ON_DEVICE_BARCODE_CLOSE, eventLogger.createTag()));
                    }
                    scanner.opened.set(false);
                }
                // The caches are cleared and the completion result is set on every run, not only
                // on the last release.
                DetectorCache.entries.clear();
                ClientCache.entries.clear();
                taskCompletionSource.setResult(null);
                return;
            case 8:
                EngineSocket engineSocket = (EngineSocket) this.target;
                // getClass only forces a NullPointerException if the socket is null.
                engineSocket.getClass();
                // Wraps the text as a message packet and sends it with no completion callback.
                engineSocket.sendPacket(new PacketOut((String) this.payload, "message"), null);
                return;
            case 9:
                EngineSocket engineSocket2 = (EngineSocket) this.payload;
                EventListener[] listeners = (EventListener[]) this.target;
                // The same first listener is registered once for each event, so it runs on upgrade
                // and on upgradeError, at most once per event.
                engineSocket2.once("upgrade", listeners[0]);
                engineSocket2.once("upgradeError", listeners[0]);
                return;
            case 10:
                m0_2 viewRegistry = ((v0_2) this.target).d;

                g0_2 node = (g0_2) this.payload;
                viewRegistry.getClass();
                // After c.d() is called, the node is stored under its tag in a and that tag is
                // marked true in b.
                viewRegistry.c.d();
                int tag = node.a;
                viewRegistry.a.put(tag, node);
                viewRegistry.b.put(tag, true);
                return;
            case 11:
                ((y_2) this.payload).a.accept((ArCoreApk.Availability) this.target);
                return;
            case 12:
                InvitationVisibility visibility = (InvitationVisibility) this.payload;
                visibility.checkReady();
                // The callback body never runs on the main thread: there this same runnable is
                // posted to the worker, and it does the work when it runs again there.
                if (ThreadUtils.isMainThread()) {
                    visibility.getWorker().post(this);
                } else {
                    TaskCallback callback = (TaskCallback) this.target;
                    // scheduledTime is cleared before firing, so each nonzero time fires once; for
                    // example 1500 fires and leaves 0, and a repeated run then does nothing.
                    boolean scheduled = callback.scheduledTime != 0L;
                    callback.scheduledTime = 0L;
                    if (scheduled) {
                        callback.fire();
                    }
                }
                return;
            case 13:
                // Requires the worker thread and an initialized session, then builds a config with
                // false and queues a kind 12 ServiceTask that reports to the result listener.
                MeasurementSession session = ((AppMeasurementDynamiteService) this.target).a.getSession();
                t0_2 resultListener = (t0_2) this.payload;
                session.checkOnWorkerThread();
                session.checkInitialized();
                ConfigSnapshot config = session.buildConfig(false);
                session.queueServiceTask(new ServiceTask(session, config, false, resultListener, 12));
                return;
            case 14:
                ((SessionTracker) this.target).applyEnabled((Boolean) this.payload, true);
                return;
            case 15:
                MeasurementSession screenSession = (MeasurementSession) this.target;
                MeasurementServiceInterface remoteService = screenSession.service;
                // Without a bound service the screen is not sent and only an error is logged.
                if (remoteService == null) {
                    screenSession.log().error.log("Failed to send current screen to service");
                    return;
                }
                try {
                    ScreenInfo screenInfo = (ScreenInfo) this.payload;
                    // A null screen is sent as id 0 with a null name and class; in both cases the
                    // app's package name goes with it.
                    if (screenInfo == null) {
                        remoteService.sendCurrentScreen(0L, null, null, ((AppComponents) screenSession.components).context.getPackageName());
                    } else {
                        remoteService.sendCurrentScreen(screenInfo.screenId, screenInfo.screenName, screenInfo.screenClass, ((AppComponents) screenSession.components).context.getPackageName());
                    }
                    // The session is marked active only after the remote call returns; a
                    // RemoteException is logged instead.
                    screenSession.markActive();
                    return;
                } catch (RemoteException e2) {
                    screenSession.log().error.logValue(e2, "Failed to send current screen to the service");
                    return;
                }
            case 16:
                ServiceConnectionHandler connection = (ServiceConnectionHandler) this.target;
                synchronized (connection) {
                    // The connecting flag is cleared first under the connection's lock, even when
                    // the session has stopped.
                    connection.connecting = java.lang.Boolean.FALSE.booleanValue();
                    // A stopped session ignores the newly bound service; otherwise it stores the
                    // service, marks itself active and calls flushPending.
                    if (!connection.session.isStopped()) {
                        connection.session.log().verbose.log("Connected to service");
                        MeasurementSession connectedSession = connection.session;
                        MeasurementServiceInterface boundService = (MeasurementServiceInterface) this.payload;
                        connectedSession.checkOnWorkerThread();
                        connectedSession.service = boundService;
                        connectedSession.markActive();
                        connectedSession.flushPending();
                    }
                }
                return;
            case 17:
                MeasurementSession disconnectedSession = ((ServiceConnectionHandler) this.target).session;
                ComponentName componentName = (ComponentName) this.payload;
                disconnectedSession.checkOnWorkerThread();
                // Only a session that still holds a service reacts: it drops the reference, logs
                // the component and reconnects; a repeated disconnect does nothing.
                if (disconnectedSession.service != null) {
                    disconnectedSession.service = null;
                    disconnectedSession.log().verbose.logValue(componentName, "Disconnected from device MeasurementService");
                    disconnectedSession.checkOnWorkerThread();
                    disconnectedSession.reconnect();
                    return;
                }
                return;
            case 18:
                MeasurementService measurementService = (MeasurementService) this.payload;
                measurementService.ensureInitialized();
                Runnable task = (Runnable) this.target;
                measurementService.getWorker().checkOnWorkerThread();

                // The pending list is created on first use; the task is appended and
                // runPendingTasks is called on the worker thread.
                if (measurementService.pendingTasks == null) {
                    measurementService.pendingTasks = new ArrayList<>();
                }
                measurementService.pendingTasks.add(task);
                measurementService.runPendingTasks();
                return;
            case 19:
                try {
                    drainQueue();
                    return;
                } catch (Error e3) {
                    // An Error that escapes a task resets the state to IDLE under the queue lock
                    // before it is rethrown; left at RUNNING, the next drainQueue call would
                    // return at once without running anything.
                    synchronized (((SerialExecutor) this.target).queue) {
                        ((SerialExecutor) this.target).workerState = 1;
                    }
                    throw e3;
                }
            case 20:
                DrainableSocket pollingTransport = (DrainableSocket) this.target;
                // readyState becomes 4 before any waiting; the pause work is a kind 24
                // DeferredRunnable built from this runnable and the transport.
                pollingTransport.readyState = 4;
                DeferredRunnable pauseTask = new DeferredRunnable((Object) this, (Object) pollingTransport, false, 24);
                boolean isPolling = pollingTransport.polling;
                // When the transport is neither polling nor writing, the pause task runs at once.
                if (!isPolling && pollingTransport.writable) {
                    pauseTask.run();
                    return;
                }
                // One-element array used as a counter shared with the listeners and increased once
                // per wait; a transport that is polling and not writable starts two waits, so
                // pending becomes 2.
                int[] pending = {0};
                if (isPolling) {
                    DrainableSocket.logger.fine("we are currently polling - waiting to pause");
                    pending[0] = pending[0] + 1;
                    pollingTransport.once("pollComplete", new PauseListener(pending, pauseTask, 0));
                }
                if (!pollingTransport.writable) {
                    DrainableSocket.logger.fine("we are currently writing - waiting to pause");
                    pending[0] = pending[0] + 1;
                    pollingTransport.once("drain", new PauseListener(pending, pauseTask, 1));
                    return;
                }
                return;
            case 21:
                Object[] postArgs = (Object[]) this.payload;
                Exception postError = null;
                // The first argument becomes the cause only if it is an Exception; with no
                // arguments, or a different first argument, the cause is null.
                if (postArgs.length > 0) {
                    Object firstArg = postArgs[0];
                    if (firstArg instanceof Exception) {
                        postError = (Exception) firstArg;
                    }
                }
                Logger postLogger = PollingRequest.logger;
                ((RequestCallback) this.target).emitter.emit("error", new EngineIOException("xhr post error", postError));
                return;
            case 22:
                Object[] pollArgs = (Object[]) this.payload;
                Exception pollError = null;
                // Same handling as the post case, but the error is reported as a poll error.
                if (pollArgs.length > 0) {
                    Object firstPollArg = pollArgs[0];
                    if (firstPollArg instanceof Exception) {
                        pollError = (Exception) firstPollArg;
                    }
                }
                RequestCallback pollCallback = (RequestCallback) this.target;
                Logger pollLogger = PollingRequest.logger;
                pollCallback.emitter.emit("error", new EngineIOException("xhr poll error", pollError));
                return;
            case 23:
                Logger packetLogger = WebSocketTransport.logger;
                ((SocketHolder) this.target).socket.emit("packet", PacketParser.decodePacket((String) this.payload, false));
                return;
            case 24:
                Logger errorLogger = WebSocketTransport.logger;
                ((SocketHolder) this.target).socket.emit("error", new EngineIOException("websocket error", (Exception) this.payload));
                return;
            case 25:
                ((EventDispatcher) this.payload).dispatch((Event) this.target);
                return;
            case 26:
                ContinuationListener continuationListener = (ContinuationListener) this.target;
                PendingTask pendingTask = continuationListener.task;
                ConnectionEvent nextTask;
                try {
                    // Applies the continuation function to the finished task; the task it returns
                    // has its outcome delivered to continuationListener.
                    nextTask = (ConnectionEvent) continuationListener.function.apply((ConnectionEvent) this.payload);
                } catch (RuntimeExecutionException e4) {
                    // A RuntimeExecutionException with an Exception cause is unwrapped; one whose
                    // cause is not an Exception is stored as it is.
                    if (e4.getCause() instanceof Exception) {
                        pendingTask.setException((Exception) e4.getCause());
                        return;
                    } else {
                        pendingTask.setException(e4);
                        return;
                    }
                } catch (Exception e5) {
                    pendingTask.setException(e5);
                    return;
                }
                // A null next task is reported to the listener as a NullPointerException failure.
                if (nextTask == null) {
                    continuationListener.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                // The listener is attached for success, failure and cancellation of the next task,
                // all on the same thread executor.
                ListenerExecutor executor = TaskExecutors.threadExecutor;
                nextTask.addSuccessListener(executor, continuationListener);
                nextTask.addFailureListener(executor, continuationListener);
                nextTask.addCancelListener(executor, continuationListener);
                return;
            case 27:
                setException();
                return;
            case 28:
                TaskCompletionListener completionListener = (TaskCompletionListener) this.target;
                PendingTask continued;
                try {
                    // then receives the finished task's result; a RuntimeExecutionException from
                    // reading the result or running then is unwrapped if its cause is an
                    // Exception, a CancellationException goes to onCanceled, and any other
                    // Exception goes to onFailure.
                    continued = ((TaskContinuation) completionListener.primary).then(((ConnectionEvent) this.payload).getResult());
                } catch (RuntimeExecutionException e6) {
                    if (e6.getCause() instanceof Exception) {
                        completionListener.onFailure((Exception) e6.getCause());
                        return;
                    } else {
                        completionListener.onFailure(e6);
                        return;
                    }
                } catch (CancellationException unused2) {
                    completionListener.onCanceled();
                    return;
                } catch (Exception e7) {
                    completionListener.onFailure(e7);
                    return;
                }
                // A null continuation task is reported as a NullPointerException failure;
                // otherwise the listener follows that task's outcome on the thread executor.
                if (continued == null) {
                    completionListener.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                ListenerExecutor executor2 = TaskExecutors.threadExecutor;
                continued.addSuccessListener(executor2, completionListener);
                continued.addFailureListener(executor2, completionListener);
                continued.addCancelListener(executor2, completionListener);
                return;
            default:

                // Default branch: hands the loaded typeface to the holder's callback if one is
                // set; with a null callback the typeface is dropped.
                FontRequestHolder fontHolder = (FontRequestHolder) this.payload;
                Typeface typeface = (Typeface) this.target;
                FontCallback fontCallback = (FontCallback) fontHolder.callback;
                if (fontCallback != null) {
                    fontCallback.onTypefaceLoaded(typeface);
                    return;
                }
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Names the class and appends the completion as a single value linked at the
                // builder's tail.
                ToStringBuilder helper = new ToStringBuilder(getClass().getSimpleName(), 15);
                EditorCompletion editorCompletion = (EditorCompletion) this.target;
                ValueHolder value = new ValueHolder(0);
                ((ValueHolder) helper.tail).next = value;
                helper.tail = value;
                value.value = editorCompletion;
                return helper.toString();
            case 19:
                Runnable inputRunnable = (Runnable) this.payload;
                // Shows the running task when there is one; otherwise maps the state as 1 IDLE, 2
                // QUEUING, 3 QUEUED, 4 RUNNING and any other value null.
                int state = ((SerialExecutor) this.target).workerState;
                return inputRunnable != null ? "SequentialExecutorWorker{running=" + inputRunnable + "}" : "SequentialExecutorWorker{state=".concat(String.valueOf(state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE")) + "}";
            default:
                // Other kinds fall back to Object's default form.
                return super.toString();
        }
    }
}
