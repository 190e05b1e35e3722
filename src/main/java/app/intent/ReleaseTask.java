/*
 * Runnable that puts many unrelated deferred actions behind one integer code: run switches on task
 * and casts target to whatever type that code needs, so a code paired with the wrong target fails
 * with a ClassCastException. Several codes create further tasks: 10 reschedules itself, 24 runs a
 * nested task, 27 posts a code-26 task whose target is the code-27 task, and the default branch
 * reposts a stored task every ten seconds. With the one-argument constructor, target must be set
 * before run.
 */
package app.intent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.p0_2;
import androidx.lifecycle.z_2;

import app.bridge.PreferenceLong;

import com.facebook.imagepipeline.producers.o0;
import com.google.android.gms.internal.measurement.o4_2;

import apiclient.AvailabilityNotifier;
import apiclient.ConnectionHandler;
import apiclient.SignOutHandler;

import app.measurement.client.AlarmTask;
import app.measurement.client.AppComponents;
import app.measurement.client.AppLifecycle;
import app.measurement.client.AppMetadata;
import app.measurement.client.BackgroundTask;
import app.measurement.client.ConfigFetchTask;
import app.measurement.client.ConfigSnapshot;
import app.measurement.client.ConnectionTask;
import app.measurement.client.EventLoggerTask;
import app.measurement.client.FlagValue;
import app.measurement.client.FlagsRegistry;
import app.measurement.client.HeartbeatTask;
import app.measurement.client.MeasurementConfig;
import app.measurement.client.MeasurementService;
import app.measurement.client.MeasurementSession;
import measurement.PendingTask;
import app.measurement.client.ServiceOptions;
import app.measurement.client.SessionTracker;
import app.measurement.client.ThreadTask;
import app.measurement.client.ThrottleState;
import app.measurement.client.TriggerStore;
import app.measurement.client.UploadBatchTask;
import app.measurement.client.UploadDispatcher;
import app.measurement.client.UploadRequestCallback;
import app.measurement.client.UploadScheduler;

import common.Preconditions;

import menu.PanelMenu;

import app.tasks.CompletionSource;

import io.socket.client.SocketIOException;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs one of several deferred actions, chosen by {@link #task}. */
public final class ReleaseTask implements Runnable {
    /**
     * Chooses the branch in run; every value without its own case, negatives included, falls to
     * the default branch.
     */
    public final int task;
    /**
     * Not final, so the one-argument constructor can leave it to be set later; its type must match
     * task.
     */
    public Object target;

    public ReleaseTask(int task) {
        this.task = task;
    }

    /**
     * Works inside the wake lock's own lock, so the held checks and the release happen as one step
     * with respect to other code synchronizing on that lock.
     */
    private final void forceReleaseWakeLock() {
        wakelock.TimedWakeLock wakeLock = (wakelock.TimedWakeLock) this.target;
        synchronized (wakeLock.lock) {
            if (wakeLock.isHeld()) {
                Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                wakelock.TimedWakeLock current = (wakelock.TimedWakeLock) this.target;
                // Recorded acquisitions are cleared first; the lock is released only if it is
                // still held after that.
                current.clearAcquisitions();
                // The count is set to 1 right before the single releaseInternal call, so exactly
                // one release is made whatever count had built up.
                if (current.isHeld()) {
                    ((wakelock.TimedWakeLock) this.target).holdCount = 1;
                    ((wakelock.TimedWakeLock) this.target).releaseInternal();
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (this.task) {
            case 0:
                // trySetException returns false when the call already completed, so the warning is
                // logged only when this timeout actually failed it.
                if (((CompletionSource) this.target).trySetException(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                }
                return;
            case 1:
                // Connect timeout: logs, destroys the pending open handle, and queues a PacketTask
                // with code 5 on the socket.
                socketio.SocketManager.logger.fine(String.format("connect attempt timed out after %d", Long.valueOf(((socketio.ConnectAttempt) this.target).timeout)));
                ((socketio.ConnectAttempt) this.target).openHandle.destroy();
                eventloop.TaskExecutor.exec(new engineio.PacketTask(((socketio.ConnectAttempt) this.target).socket, 5));
                socketio.ConnectAttempt connectAttempt = (socketio.ConnectAttempt) this.target;
                // The timeout is then reported twice, as an error on the socket and as
                // connect_timeout with the timeout value to every listener of the manager.
                connectAttempt.socket.emit("error", new SocketIOException("timeout"));
                ((socketio.ConnectAttempt) this.target).manager.emitAll("connect_timeout", Long.valueOf(((socketio.ConnectAttempt) this.target).timeout));
                return;
            case 2:
                socketio.SocketManager socketManager = (socketio.SocketManager) ((socketio.ReconnectHolder) this.target).owner;
                // Nothing happens if reconnecting was switched off before this ran.
                if (!socketManager.skipReconnect) {
                    socketio.SocketManager.logger.fine("attempting reconnect");
                    // The backoff's current attempt count is sent with both events.
                    int attempts = socketManager.backoff.attempts;
                    socketManager.emitAll("reconnect_attempt", Integer.valueOf(attempts));
                    socketManager.emitAll("reconnecting", Integer.valueOf(attempts));
                    // Checked again after emitting, so a skipReconnect set while the events were
                    // handled stops the attempt.
                    if (!socketManager.skipReconnect) {
                        eventloop.TaskExecutor.exec(new dispatch.DispatchTask(socketManager, new callbacks.ResultCallback(1, this), false, 2));
                    }
                }
                return;
            case 3:
                p0_2 toolbar = (p0_2) this.target;
                Window.Callback callback = toolbar.c;
                Menu optionsMenu = toolbar.z();
                // Only a PanelMenu can suspend item updates; any other Menu is rebuilt without
                // that step.
                PanelMenu panelMenu = optionsMenu instanceof PanelMenu ? (PanelMenu) optionsMenu : null;
                if (panelMenu != null) {
                    // Updates stay suspended while the menu is cleared and refilled, and the
                    // finally block resumes them even if a callback throws.
                    panelMenu.suspendItemUpdates();
                }
                try {
                    optionsMenu.clear();
                    // onPreparePanel runs only when onCreatePanelMenu returned true; if either
                    // returns false, the menu is cleared so no half-built items remain.
                    if (!callback.onCreatePanelMenu(0, optionsMenu) || !callback.onPreparePanel(0, null, optionsMenu)) {
                        optionsMenu.clear();
                    }
                    return;
                } finally {
                    if (panelMenu != null) {
                        panelMenu.resumeItemUpdates();
                    }
                }
            case 4:
                // Locks this task object, not the binding, while the static helper d runs on the
                // binding.
                synchronized (this) {
                    androidx.databinding.ViewDataBinding.d((androidx.databinding.ViewDataBinding) this.target);
                }
                androidx.databinding.ViewDataBinding.e();
                // Pending bindings execute now only if the view returned by f is attached to a
                // window; otherwise the listener from g is attached instead.
                if (androidx.databinding.ViewDataBinding.f((androidx.databinding.ViewDataBinding) this.target).isAttachedToWindow()) {
                    ((androidx.databinding.ViewDataBinding) this.target).executePendingBindings();
                } else {
                    // Removing before adding keeps the same listener from being registered twice
                    // when this runs again on a detached view.
                    androidx.databinding.ViewDataBinding.f((androidx.databinding.ViewDataBinding) this.target).removeOnAttachStateChangeListener(androidx.databinding.ViewDataBinding.g());
                    androidx.databinding.ViewDataBinding.f((androidx.databinding.ViewDataBinding) this.target).addOnAttachStateChangeListener(androidx.databinding.ViewDataBinding.g());
                }
                return;
            case 5:
                Object pending;
                // Under lock a, the value in f is taken and f reset to z_2.k, so a later run does
                // not see it again; j is then called outside the lock.
                synchronized (((z_2) this.target).a) {
                    pending = ((z_2) this.target).f;
                    ((z_2) this.target).f = z_2.k;
                }
                ((z_2) this.target).j(pending);
                return;
            case 6:
                engineio.EngineSocket engineSocket = ((engineio.PacketTask) this.target).socket;
                // Closes with reason "ping timeout" unless readyState is already 4.
                if (engineSocket.readyState != 4) {
                    engineSocket.onClose("ping timeout", null);
                }
                return;
            case 7:
                engineio.EngineSocket engineSocket2 = ((engineio.PacketTask) this.target).socket;
                Logger logger = engineio.EngineSocket.logger;
                // The message string is built only when FINE logging is enabled.
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("writing ping packet - expecting pong within " + engineSocket2.pingTimeout + "ms");
                }
                engineio.EngineSocket engineSocket3 = ((engineio.PacketTask) this.target).socket;
                // Queues a PacketTask with code 2 on the socket, then restarts the ping timeout
                // with pingTimeout milliseconds.
                eventloop.TaskExecutor.exec(new engineio.PacketTask(engineSocket3, 2));
                engineio.EngineSocket.resetPingTimeout(engineSocket3, engineSocket3.pingTimeout);
                return;
            case 8:
                engineio.EngineSocket engineSocket4 = ((engineio.PacketTask) this.target).socket;
                // Emits ping to the socket's own listeners.
                engineSocket4.emit("ping");
                return;
            case 9:
                engineio.UpgradeState upgradeState = (engineio.UpgradeState) ((engineio.UpgradeHolder) this.target).value;
                // failed, cleanup and transports are single-element arrays held by the
                // UpgradeState; the switch is skipped if the upgrade failed or readyState is 4.
                if (!upgradeState.failed[0] && 4 != upgradeState.socket.readyState) {
                    engineio.EngineSocket.logger.fine("changing transport and sending upgrade packet");
                    // cleanup[0] runs before the socket's transport is replaced.
                    upgradeState.cleanup[0].run();
                    engineio.EngineSocket.setTransport(upgradeState.socket, upgradeState.transports[0]);
                    eventloop.TaskExecutor.exec(new dispatch.DispatchTask(upgradeState.transports[0], new packets.PacketOut[]{new packets.PacketOut(null, "upgrade")}, false, 8));
                    // transports[0] is cleared only after the upgrade event has been emitted with
                    // it.
                    upgradeState.socket.emit("upgrade", upgradeState.transports[0]);
                    upgradeState.transports[0] = null;
                    engineio.EngineSocket engineSocket5 = upgradeState.socket;
                    engineSocket5.upgrading = false;
                    // upgrading is cleared before flush is called.
                    engineSocket5.flush();
                }
                return;
            case 10:
                references.SharedReference pendingRef;
                int pendingStatus;
                // Under the block's lock, the pending reference and status are taken, g is emptied
                // and i set to false, so the slot is free again before any work is done.
                synchronized (((o0) this.target)) {
                    o0 consumerBlock = (o0) this.target;
                    pendingRef = consumerBlock.g;
                    pendingStatus = consumerBlock.h;
                    consumerBlock.g = null;
                    consumerBlock.i = false;
                }
                // m is called only for a reference isValid accepts, and outside the lock.
                if (references.SharedReference.isValid(pendingRef)) {
                    try {
                        o0.m((o0) this.target, pendingRef, pendingStatus);
                    } catch (Throwable failure) {
                        references.SharedReference.closeSafely(pendingRef);
                        throw failure;
                    }
                    pendingRef.close();
                }
                o0 consumerBlock2 = (o0) this.target;
                boolean shouldSchedule;
                synchronized (consumerBlock2) {
                    // j is cleared before q decides whether another run is needed; if it returns
                    // true, a new code-10 task for the same block goes to the executor in k.d.
                    consumerBlock2.j = false;
                    shouldSchedule = consumerBlock2.q();
                }
                if (shouldSchedule) {
                    ((Executor) consumerBlock2.k.d).execute(new ReleaseTask(10, consumerBlock2));
                    return;
                }
                return;
            case 11:
                com.rnfs.b_2 downloadTask = (com.rnfs.b_2) this.target;
                try {
                    // The result object c is passed to h.a whether the static a call returns or
                    // throws.
                    com.rnfs.b_2.a(downloadTask, downloadTask.a, downloadTask.c);
                    downloadTask.a.h.a(downloadTask.c);
                    return;
                } catch (Exception e) {
                    // On an exception, it is stored on the result first, so the callback receives
                    // success or failure through the same object.
                    results.TaskResult taskResult = downloadTask.c;
                    taskResult.exception = e;
                    downloadTask.a.h.a(taskResult);
                    return;
                }
            case 12:
                com.rnfs.j uploadTask = (com.rnfs.j) this.target;
                try {
                    // Same pattern as code 11: the result b goes to g.b on success, and with its
                    // exception field set on failure.
                    com.rnfs.j.a(uploadTask, uploadTask.a);
                    uploadTask.a.g.b(uploadTask.b);
                    return;
                } catch (Exception e) {
                    TransferResult transferResult = uploadTask.b;
                    transferResult.exception = e;
                    uploadTask.a.g.b(transferResult);
                    return;
                }
            case 13:
                AvailabilityNotifier availabilityNotifier = (AvailabilityNotifier) this.target;
                availability.ErrorNotificationState errorNotificationState = availabilityNotifier.errorNotifications;
                Context context = availabilityNotifier.context;
                // getClass() throws a NullPointerException if errorNotifications is null.
                errorNotificationState.getClass();
                // getAndSet on the shared flag lets only the first run cancel; every later run
                // finds it already true and does nothing.
                if (!availability.NotificationGuard.cancelled.getAndSet(true)) {
                    try {
                        // A missing NotificationManager is ignored, and a SecurityException from
                        // the lookup or cancel is logged at debug level and swallowed.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                            return;
                        }
                        return;
                    } catch (SecurityException e) {
                        Log.d("GooglePlayServicesUtil", "Suppressing Security Exception %s in cancelAvailabilityErrorNotifications.", e);
                        return;
                    }
                }
                return;
            case 14:
                ((SignOutHandler) this.target).onSignOut();
                return;
            case 15:
                // Reaches the client through the holder's handler and disconnects it with a
                // message naming the client's class.
                clients.ClientLogger clientLogger = ((SignOutHandler) ((signout.SignOutHolder) this.target).handler).client;
                clientLogger.disconnect(clientLogger.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 16:
                ((ConnectionHandler) this.target).callback.report(new availability.ConnectionError(4));
                return;
            case 17:
                apiclient.ConnectionLock connectionLock = (apiclient.ConnectionLock) this.target;
                // resumeConnection runs with the lock held, and the finally block unlocks it even
                // if resumeConnection throws.
                connectionLock.lock.lock();
                try {
                    apiclient.ConnectionLock.resumeConnection(connectionLock);
                    return;
                } finally {
                    connectionLock.lock.unlock();
                }
            case 18:
                ((UploadDispatcher) this.target).service.startUploads();
                return;
            case 19:
                // Background transition: reads the owner and both times from the task, then does
                // all work through the lifecycle in owner.c, which must be running on its worker
                // thread.
                BackgroundTask backgroundTask = (BackgroundTask) this.target;
                o4_2 owner = backgroundTask.owner;
                long backgroundedAt = backgroundTask.backgroundedAt;
                long elapsed = backgroundTask.elapsed;
                AppLifecycle lifecycle = (AppLifecycle) owner.c;
                lifecycle.checkOnWorkerThread();
                engineio.SessionTimer sessionTimer = lifecycle.sessionTimer;
                lifecycle.logger().debug.log("Application going to the background");
                // The backgrounded flag is saved in prefs and also kept in memory on inBackground.
                lifecycle.prefs().backgrounded.set(true);
                lifecycle.checkOnWorkerThread();
                lifecycle.inBackground = true;
                AppComponents appComponents = (AppComponents) lifecycle.container;
                MeasurementConfig measurementConfig = appComponents.config;
                Context context2 = appComponents.appContext;
                // When not on the service side, the session timer is updated with elapsed and its
                // UploadScheduler cancelled.
                if (!measurementConfig.isServiceSide()) {
                    sessionTimer.update(elapsed, false, false);
                    UploadScheduler uploadScheduler = (UploadScheduler) sessionTimer.scheduler;
                    uploadScheduler.cancel();
                }
                lifecycle.logger().info.logValue(backgroundedAt, "Application backgrounded at: timestamp_millis");
                SessionTracker tracker = lifecycle.sessionTracker();
                tracker.checkOnWorkerThread();
                tracker.checkInitialized();
                AppComponents appComponents2 = (AppComponents) tracker.container;
                MeasurementSession session = appComponents2.session();
                session.checkOnWorkerThread();
                session.checkInitialized();
                // A batch snapshot is posted unless the session uses the remote service with a
                // client version under 242600; for example, version 242599 over the remote service
                // skips it, while 242600 posts it.
                if (!session.usesRemoteService() || session.utils().clientVersion() >= 242600) {
                    MeasurementSession session2 = appComponents2.session();
                    session2.checkOnWorkerThread();
                    session2.checkInitialized();
                    ConfigSnapshot snapshot = session2.buildSnapshot(true);
                    session2.post(new UploadBatchTask(session2, snapshot, 1));
                }
                // With BATCH_UPLOAD enabled, a package matching packageFilter gets a fixed 1000 ms
                // latency and any other package reads BATCH_UPLOAD_LATENCY for its name; the job
                // is then scheduled with that value.
                if (measurementConfig.isEnabled(null, FlagsRegistry.BATCH_UPLOAD)) {
                    long latency;
                    if (lifecycle.utils().matchesPackage(context2.getPackageName(), measurementConfig.packageFilter)) {
                        latency = 1000L;
                    } else {
                        latency = measurementConfig.getLong(context2.getPackageName(), FlagsRegistry.BATCH_UPLOAD_LATENCY);
                    }
                    lifecycle.logger().verbose.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    ((AppComponents) lifecycle.container).jobScheduler().schedule(latency);
                }
                return;
            case 20:
                // Worker-thread setup: each component is built, initialized and stored on the
                // service in turn, then stale data is cleaned and uploads start.
                MeasurementService measurementService = (MeasurementService) this.target;
                measurementService.worker().checkOnWorkerThread();
                measurementService.uploadCallback = new UploadRequestCallback(measurementService);
                ConnectionTask connectionTask = new ConnectionTask(measurementService);
                connectionTask.initialize();
                measurementService.store = connectionTask;
                MeasurementConfig config = measurementService.config();
                AppMetadata appMetadata = measurementService.metadata;
                Preconditions.checkNotNull(appMetadata);
                config.metadata = appMetadata;
                EventLoggerTask eventLoggerTask = new EventLoggerTask(measurementService);
                eventLoggerTask.initialize();
                measurementService.eventLogger = eventLoggerTask;
                ConfigFetchTask configFetchTask = new ConfigFetchTask(measurementService);
                configFetchTask.initialize();
                measurementService.configFetcher = configFetchTask;
                HeartbeatTask heartbeatTask = new HeartbeatTask(measurementService, 1);
                heartbeatTask.initialize();
                measurementService.heartbeat = heartbeatTask;
                AlarmTask alarmTask = new AlarmTask(measurementService);
                alarmTask.initialize();
                measurementService.alarms = alarmTask;
                measurementService.dispatcher = new UploadDispatcher(measurementService);
                // A count mismatch is only logged; initialized is set to true either way.
                if (measurementService.initializedCount != measurementService.expectedCount) {
                    measurementService.logger().error.logValues(Integer.valueOf(measurementService.initializedCount), Integer.valueOf(measurementService.expectedCount), "Not all upload components initialized");
                }
                measurementService.initialized = true;
                measurementService.worker().checkOnWorkerThread();
                ConnectionTask store = measurementService.store;
                // checkRegistered is applied to the store before each use.
                MeasurementService.checkRegistered(store);
                store.cleanUp();
                ConnectionTask store2 = measurementService.store;
                MeasurementService.checkRegistered(store2);
                store2.checkOnWorkerThread();
                store2.ensureInitialized();
                if (store2.isReady()) {
                    FlagValue maxAge = FlagsRegistry.TRIGGER_URI_MAX_AGE;
                    // A maximum age of 0 turns the cleanup off.
                    if (((Long) maxAge.get(null)).longValue() != 0L) {
                        SQLiteDatabase database = store2.database();
                        // Deletes rows whose timestamp lies more than the maximum age from now in
                        // either direction: with now 10000 and age 3000, rows at 6000 and 14000
                        // are deleted while 12000 stays.
                        int deleted = database.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get(null))});
                        if (deleted > 0) {
                            store2.logger().verbose.logValue(deleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // The first run time is written only while it is still 0, so later starts keep the
                // first value.
                if (measurementService.eventLogger.firstRunTime.get() == 0L) {
                    PreferenceLong firstRunTime = measurementService.eventLogger.firstRunTime;
                    firstRunTime.set(System.currentTimeMillis());
                }
                // Uploads start only after every component is built and the cleanup has run.
                measurementService.startUploads();
                return;
            case 21:
                AppComponents appComponents3 = (AppComponents) this.target;
                ThrottleState throttleState = appComponents3.throttle;
                SessionTracker sessionTracker = appComponents3.sessionTracker;
                AppComponents.requireReady(throttleState);
                throttleState.checkOnWorkerThread();
                // Only an eligibility result of 1 proceeds; any other value logs a warning and
                // returns.
                if (throttleState.checkEligibility() == 1L) {
                    AppComponents.requireStarted(sessionTracker);
                    sessionTracker.checkOnWorkerThread();
                    PendingTask pendingTask = sessionTracker.pendingTask;
                    // Any earlier pending task is cancelled before a new thread runs a code-4
                    // ThreadTask on the tracker.
                    if (pendingTask != null) {
                        pendingTask.cancel();
                    }
                    AppComponents.requireStarted(sessionTracker);
                    ThreadTask threadTask = new ThreadTask(4);
                    threadTask.target = sessionTracker;
                    new Thread(threadTask).start();
                    return;
                }
                TriggerStore triggerStore = appComponents3.logger;
                AppComponents.requireEnabled(triggerStore);
                triggerStore.warning.log("registerTrigger called but app not eligible");
                return;
            case 22:
                ((AppComponents) ((androidx.appcompat.app.e0_2) this.target).b).jobScheduler().schedule((Long) FlagsRegistry.UPLOAD_DELAY.get(null));
                return;
            case 23:
                transport.DrainableSocket drainableSocket = (transport.DrainableSocket) this.target;
                // The socket is marked writable before drain is emitted, so listeners see it
                // ready.
                drainableSocket.writable = true;
                drainableSocket.emit("drain");
                return;
            case 24:
                ((ReleaseTask) ((engineio.UpgradeHolder) this.target).value).run();
                return;
            case 25:
                transport.ClosableSocket closableSocket = ((transport.SocketHolder) this.target).socket;
                Logger logger3 = transport.ClosableSocket.logger;
                // readyState is set to 3 before close is emitted.
                closableSocket.readyState = 3;
                closableSocket.emit("close");
                return;
            case 26:
                // The target here is another ReleaseTask, such as the code-27 task that posts this
                // one, and that task's target must be a ClosableSocket.
                transport.ClosableSocket closableSocket2 = (transport.ClosableSocket) ((ReleaseTask) this.target).target;
                closableSocket2.writable = true;
                closableSocket2.emit("drain");
                return;
            case 27:
                // Defers the drain to the next tick by wrapping this task in a code-26 task.
                eventloop.TaskExecutor.nextTick(new ReleaseTask(26, this));
                return;
            case 28:
                forceReleaseWakeLock();
                return;
            default:
                network.NetworkMonitorTask networkMonitorTask = (network.NetworkMonitorTask) this.target;
                // While running is true, sends the connectivity-check broadcast and reposts
                // checkTask after 10000 ms, so the check repeats every ten seconds until running
                // is cleared.
                if (networkMonitorTask.running) {
                    Intent intent = new Intent("com.amazon.tv.networkmonitor.CONNECTIVITY_CHECK");
                    ((Context) networkMonitorTask.context).sendBroadcast(intent);
                    ((Handler) networkMonitorTask.handler).postDelayed((ReleaseTask) networkMonitorTask.checkTask, 10000L);
                    return;
                }
                return;
        }
    }

    /**
     * Sets both fields, giving a task that is ready to run.
     */
    public ReleaseTask(int task, Object target) {
        this.task = task;
        this.target = target;
    }

    /**
     * Builds a code-18 task that starts uploads on the dispatcher's service.
     */
    public ReleaseTask(UploadDispatcher dispatcher, boolean flag) {
        this.task = 18;
        this.target = dispatcher;
    }

    /**
     * Builds a code-20 task that sets up the given service's upload components.
     */
    public ReleaseTask(MeasurementService service, ServiceOptions options) {
        this.task = 20;
        this.target = service;
    }
}
