package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.media3.ui.DefaultTimeBar;

import com.facebook.react.modules.core.JavaTimerManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.mrousavy.camera.frameprocessors.VisionCameraScheduler;
import com.shopify.reactnative.skia.PlatformContext;
import com.swmansion.worklets.AndroidUIScheduler;

import capture.ImageHandle;
import capture.ImageQueue;
import capture.ProcessingNode;
import capture.RequestHolder;

import java.util.ArrayDeque;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import internal.Slot;

import shared.TaskContexts;

/**
 * Field a picks the branch; b is the single target, cast by that branch.
 */
public final class t_2 implements Runnable {
    public final int a;
    public final Object b;

    public t_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                {
                    store.SharedQueue sharedQueue = (store.SharedQueue) b;
                    // Serialization holds the queue's lock so the deque cannot change mid-write.
                    // Every entry is followed by the separator in extra: entries "x","y" with ","
                    // store "x,y,". commit() writes before returning.
                    synchronized ((ArrayDeque) sharedQueue.queue) {
                        SharedPreferences.Editor editor = ((SharedPreferences) sharedQueue.source).edit();
                        String key = (String) sharedQueue.key;
                        StringBuilder builder = new StringBuilder();
                        for (String entry : (ArrayDeque<String>) sharedQueue.queue) {
                            builder.append(entry);
                            builder.append((String) sharedQueue.extra);
                        }
                        editor.putString(key, builder.toString()).commit();
                    }
                    return;
                }
            case 1:
                {
                    e0_2 intentTask = (e0_2) b;
                    // Logs the intent's action before finishing the task.
                    Log.w("FirebaseMessaging",
                            "Service took too long to process intent: " + intentTask.a.getAction() + " finishing.");
                    intentTask.b.d(null);
                    return;
                }
            case 2:
                VisionCameraScheduler.a((VisionCameraScheduler) b);
                return;
            case 3:
                com.reactnativecommunity.picker.e_2.c((com.reactnativecommunity.picker.e_2) b);
                return;
            case 4:
                PlatformContext.a((PlatformContext) b);
                return;
            case 5:
                AndroidUIScheduler.a((AndroidUIScheduler) b);
                return;
            case 6:
                {
                    control.PendingOperation operation = (control.PendingOperation) b;
                    androidx.concurrent.futures.b_2 completer = operation.completer;
                    // Signals at most once: the completer is cleared after use, so later runs do
                    // nothing.
                    if (completer != null) {
                        completer.b(null);
                        operation.completer = null;
                    }
                    return;
                }
            case 7:
                {
                    audio.OutputSink sink = (audio.OutputSink) b;
                    // Once elapsedTime reaches 300000, the owner's reset flag is set and the
                    // counter starts again from zero.
                    if (sink.elapsedTime >= 300000L) {
                        ((audio.RendererState) sink.owner.target).resetPending = true;
                        sink.elapsedTime = 0L;
                    }
                    return;
                }
            case 8:
                {
                    activity.PendingAction pending = (activity.PendingAction) b;
                    Runnable action = pending.action;
                    // Runs the action at most once; it is cleared afterwards.
                    if (action != null) {
                        action.run();
                        pending.action = null;
                    }
                    return;
                }
            case 9:
                activity.ReadyNotifier.notifyReady((activity.ReadyNotifier) b);
                return;
            case 10:
                {
                    ImageQueue imageQueue = (ImageQueue) b;
                    synchronized (imageQueue.lock) {
                        // The pending future is cleared under the lock. The pending image is taken
                        // and cleared before processing, so each image is processed once.
                        imageQueue.pendingFuture = null;
                        ImageHandle image = imageQueue.pendingImage;
                        if (image != null) {
                            imageQueue.pendingImage = null;
                            imageQueue.process(image);
                        }
                    }
                    return;
                }
            case 11:
                ((ProcessingNode) b).refresh();
                return;
            case 12:
                {
                    takepicture.CaptureRequest request = (takepicture.CaptureRequest) ((Slot) ((RequestHolder) b).request).content;
                    if (request != null) {
                        request.tracker.abort();
                    }
                    return;
                }
            case 13:
                {
                    device.CloseTimeout timeout = (device.CloseTimeout) b;
                    // Releases only if the controller is still in state 4 when the timeout fires.
                    if (timeout.controller.state == 4) {
                        timeout.controller.release(false);
                    }
                    return;
                }
            case 14:
                {
                    retry.RetryTask retryTask = (retry.RetryTask) b;
                    // Retries only if the controller is still in state 9.
                    if (((device.CameraController) retryTask.controller).state == 9) {
                        ((device.CameraController) retryTask.controller).retryOpen();
                    }
                    return;
                }
            case 15:
                {
                    ((futures.CancellableTask) b).cancel(true);
                    return;
                }
            case 16:
                ((listeners.PendingNotification) b).deliver();
                return;
            case 17:
                {
                    playback.Subscription subscription = (playback.Subscription) b;
                    // The listener is notified at most once. The subscription is then removed and
                    // marked cancelled, so a later run skips it.
                    if (!subscription.cancelled) {
                        playback.SubscriptionListener listener = subscription.listener;
                        if (listener != null) {
                            listener.onEvent(subscription.event);
                        }
                        subscription.owner.subscriptions.remove(subscription);
                        subscription.cancelled = true;
                    }
                    return;
                }
            case 18:
                ((playback.ResultReceiver) b).deliver(null);
                return;
            case 19:
                ((scheduling.ScheduledTask) b).execute();
                return;
            case 20:
                ((common.TargetHolder) b).dispatch();
                return;
            case 21:
                {
                    DefaultTimeBar timeBar = (DefaultTimeBar) b;
                    int constant = DefaultTimeBar.a1;
                    timeBar.d(false);
                    return;
                }
            case 22:
                ((views.ViewController) b).refresh();
                return;
            case 23:
                ((views.OverlayView) b).invalidate();
                return;
            case 24:
                for (JavaTimerManager manager : (CopyOnWriteArraySet<JavaTimerManager>) ((timers.TimerNotifier) b).managers) {
                    WeakHashMap contexts = timers.TimerNotifier.contexts;
                    // Only managers whose task context has no active tasks are reset.
                    if (TaskContexts.of(manager.a).activeTasks.isEmpty()) {
                        manager.i.set(false);
                        manager.a();
                        manager.b();
                    }
                }
                return;
            case 25:
                {
                    network.NetworkMonitor monitor = (network.NetworkMonitor) b;
                    try {
                        monitor.capabilities = monitor.connectivityManager.getNetworkCapabilities(monitor.network);
                        monitor.update();
                    } catch (SecurityException e) {}
                    return;
                }
            case 26:
                {
                    sheets.SettleRunnable runnable = (sheets.SettleRunnable) b;
                    // Cleared first so settle() can post this runnable again.
                    runnable.pending = false;
                    SideSheetBehavior behavior = (SideSheetBehavior) runnable.behavior;
                    drag.DragHelper helper = behavior.i;
                    // Keeps settling while the drag helper reports motion. Once it stops, the
                    // target state is applied only when behavior.h is 2.
                    if (helper != null && helper.keepSettling()) {
                        runnable.settle(runnable.targetState);
                    } else if (behavior.h == 2) {
                        behavior.r(runnable.targetState);
                    }
                    return;
                }
            case 27:
                ((work.WorkItem) b).perform();
                return;
            case 28:
                ((m_2) b).h();
                return;
            default:
                {
                    Runnable task = (Runnable) b;
                    // Priority -16 is set on the current thread and stays after the task finishes.
                    android.os.Process.setThreadPriority(-16);
                    task.run();
                    return;
                }
        }
    }

    // Always runs the timer check; the second argument is not used.
    public t_2(timers.TimerNotifier notifier, int variant) {
        a = 24;
        b = notifier;
    }
}
