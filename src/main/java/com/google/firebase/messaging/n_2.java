package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.StrictMode;

import androidx.appcompat.app.o0;
import androidx.camera.core.ImageCaptureException;

import com.facebook.react.bridge.Callback;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import capture.FrameDispatcher;
import capture.FrameInfo;
import capture.ImageHandle;
import capture.ReaderHandle;
import capture.ReleasableResource;

import camerastate.ImmediateSource;
import camerastate.ObserverWrapper;
import camerastate.StateCallback;
import camerastate.SurfaceHandle;
import camerastate.TrackedItem;
import camerastate.ValueHolder;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import shared.Checks;
import shared.Logs;
import shared.PickerResponses;
import shared.Results;
import shared.ThreadChecks;

/**
 * Multi-purpose task: field a picks the branch of run(), c is the receiver and b the argument.
 * Each branch casts them to its own types, so a kind paired with the wrong objects fails with
 * ClassCastException only when run.
 */
public final class n_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * Argument order is target, kind, argument. A kind that matches no case falls to the default
     * branch, which treats the target as an Executor.
     */
    public n_2(Object target, int kind, Object argument) {
        a = kind;
        c = target;
        b = argument;
    }

    @Override
    public final void run() {
        // Anything a branch throws, checked or not, leaves run() unchanged through rethrow.
        try {
            switch (this.a) {
                case 0:
                    {
                        FirebaseMessaging messaging = (FirebaseMessaging) this.c;
                        tasks.TaskCompletion completion = (tasks.TaskCompletion) this.b;
                        common.TargetHolder sharedHolder = FirebaseMessaging.k;
                        // A failure from the call is stored in the completion instead of escaping,
                        // so whoever waits on it gets a result or an exception.
                        try {
                            completion.setResult(messaging.a());
                        } catch (Exception e) {
                            completion.setException(e);
                        }
                        return;
                    }
                case 1:
                    {
                        o_2 source = (o_2) this.c;
                        tasks.TaskCompletion completion = (tasks.TaskCompletion) this.b;
                        try {
                            completion.setResult(source.a());
                        } catch (Exception e) {
                            completion.setException(e);
                        }
                        return;
                    }
                case 2:
                    {
                        com.imagepicker.b_2 request = (com.imagepicker.b_2) this.c;
                        List assets = (List) this.b;
                        // The callback gets the built response. If building or invoking throws a
                        // RuntimeException, it gets an "others" error with that message instead.
                        try {
                            request.c.invoke(PickerResponses.build(assets, request.d, request.b));
                        } catch (RuntimeException e) {
                            Object[] args = new Object[1];
                            Callback callback = request.c;
                            args[0] = PickerResponses.error("others", e.getMessage());
                            callback.invoke(args);
                        } finally {
                            // Cleared in every outcome so this request cannot invoke the same
                            // callback again.
                            request.c = null;
                        }
                        return;
                    }
                case 3:
                    ((fonts.TypefaceTarget) this.c).applyTypeface((Typeface) this.b);
                    return;
                case 4:
                    {
                        app.dialog.EventDispatcher dispatcher = (app.dialog.EventDispatcher) this.c;
                        String name = (String) this.b;
                        player.ComponentListener listener = dispatcher.listener;
                        int apiLevel = utils.DeviceInfo.apiLevel;
                        analytics.EventCollector collector = listener.owner.analyticsCollector;
                        // The same stamp goes to send and into the action, so both carry one
                        // stamp.
                        analytics.EventStamp stamp = collector.newEventStamp();
                        collector.send(stamp, 1012, new analytics.EventAction(stamp, name, 3));
                        return;
                    }
                case 5:
                    {
                        common.TargetHolder holder = (common.TargetHolder) this.c;
                        audio.EventPayload payload = (audio.EventPayload) this.b;
                        app.dialog.EventDispatcher dispatcher = ((audio.RendererState) holder.target).eventDispatcher;
                        Handler handler = dispatcher.handler;
                        // With no handler the payload is dropped, not queued for later.
                        if (handler != null) {
                            handler.post(new audio.DispatchTask(dispatcher, payload, 1));
                        }
                        return;
                    }
                case 6:
                    {
                        Executor executor = (Executor) this.c;
                        Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.b;
                        com.dorvano.assistance.CompletionRunnable runnable = new com.dorvano.assistance.CompletionRunnable(completion, 15);
                        executor.b(runnable, new com.dorvano.core.managers.CompletionRelay(completion, 1));
                        return;
                    }
                case 7:
                    {
                        threads.PriorityThreadFactory factory = (threads.PriorityThreadFactory) this.c;
                        Runnable task = (Runnable) this.b;
                        // Priority and StrictMode policy are set on the current thread before the
                        // task runs, so the task runs under them. A null policy leaves the
                        // thread's existing policy in place.
                        android.os.Process.setThreadPriority(factory.priority);
                        StrictMode.ThreadPolicy policy = factory.threadPolicy;
                        if (policy != null) {
                            StrictMode.setThreadPolicy(policy);
                        }
                        task.run();
                        return;
                    }
                case 8:
                    {
                        Callable callable = (Callable) this.c;
                        futures.ResultFuture future = (threads.TaskFuture) ((common.TargetHolder) this.b).target;
                        try {
                            // An exception from the callable is routed to the future instead of
                            // out of run().
                            future.complete(callable.call());
                        } catch (Exception e) {
                            future.fail(e);
                        }
                        return;
                    }
                case 9:
                    activity.LauncherSupport.registerLauncher((androidx.fragment.app.f0_2) this.c, (activity.LauncherRequest) this.b);
                    return;
                case 10:
                    {
                        preview.PreviewState state = (preview.PreviewState) this.c;
                        StateCallback callback = (StateCallback) this.b;
                        callback.accept(state);
                        return;
                    }
                case 11:
                    {
                        capture.ExecutorHolder holder = (capture.ExecutorHolder) this.c;
                        androidx.concurrent.futures.b_2 completer = (androidx.concurrent.futures.b_2) this.b;
                        // Teardown happens only when a handler thread exists. The completer is
                        // signalled with null either way, so waiters are released even when
                        // nothing was stopped.
                        if (holder.handlerThread != null) {
                            java.util.concurrent.Executor executor = holder.executor;
                            if (executor instanceof capture.LockedExecutor) {
                                capture.LockedExecutor lockedExecutor = (capture.LockedExecutor) executor;
                                Object lock = lockedExecutor.lock;
                                // The shutdown check and the shutdown run under the executor's own
                                // lock, so they cannot interleave with other holders of that lock.
                                synchronized (lock) {
                                    if (!lockedExecutor.delegate.isShutdown()) {
                                        lockedExecutor.delegate.shutdown();
                                    }
                                }
                            }
                            // The thread quits only after its executor has been shut down.
                            holder.handlerThread.quit();
                        }
                        completer.b(null);
                        return;
                    }
                case 12:
                    {
                        ReleasableResource first = (ReleasableResource) this.c;
                        ReleasableResource second = (ReleasableResource) this.b;
                        // first must be non-null; second is optional.
                        first.release();
                        if (second != null) {
                            second.release();
                        }
                        return;
                    }
                case 13:
                    {
                        ReaderHandle reader = (ReaderHandle) this.c;
                        StateCallback callback = (StateCallback) this.b;
                        callback.accept(reader);
                        return;
                    }
                case 14:
                    ((FrameDispatcher) this.c).deliver((FrameInfo) this.b);
                    return;
                case 15:
                    {
                        takepicture.CaptureRequest request = (takepicture.CaptureRequest) this.c;
                        AutoCloseable image = (ImageHandle) this.b;
                        takepicture.RequestTracker tracker = request.tracker;
                        // Kinds 15 to 18 must run on the main thread.
                        ThreadChecks.checkMainThread();
                        // An aborted request still owns the image, so it is closed here. Otherwise
                        // ownership passes to the delivery task.
                        if (tracker.aborted) {
                            image.close();
                        } else {
                            // The capture-state future must already be done before completion is
                            // marked. The message gives the required call order.
                            Checks.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureState.future.isDone());
                            // Marked complete before dispatch, so the tracker is finished before
                            // the callback executor sees the result.
                            tracker.markComplete();
                            takepicture.CallbackHolder holder = tracker.callbackHolder;
                            holder.executor.execute(new takepicture.DeliveryTask(holder, image, 1));
                        }
                        return;
                    }
                case 16:
                    {
                        takepicture.CaptureRequest request = (takepicture.CaptureRequest) this.c;
                        output.ResultHolder result = (output.ResultHolder) this.b;
                        takepicture.RequestTracker tracker = request.tracker;
                        ThreadChecks.checkMainThread();
                        if (!tracker.aborted) {
                            Checks.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureState.future.isDone());
                            tracker.markComplete();
                            takepicture.CallbackHolder holder = tracker.callbackHolder;
                            // Delivery reuses this class with kind 21 on the callback's executor.
                            holder.executor.execute(new n_2(holder, 21, result));
                        }
                        return;
                    }
                case 17:
                    {
                        takepicture.CaptureRequest request = (takepicture.CaptureRequest) this.c;
                        Bitmap bitmap = (Bitmap) this.b;
                        takepicture.RequestTracker tracker = request.tracker;
                        ThreadChecks.checkMainThread();
                        // This path neither checks the capture-state future nor marks the tracker
                        // complete, unlike kinds 15, 16 and 18.
                        if (!tracker.aborted) {
                            takepicture.CallbackHolder holder = tracker.callbackHolder;
                            holder.executor.execute(new takepicture.DeliveryTask(holder, bitmap, 2));
                        }
                        return;
                    }
                case 18:
                    {
                        takepicture.CaptureRequest request = (takepicture.CaptureRequest) this.c;
                        ImageCaptureException exception = (ImageCaptureException) this.b;
                        takepicture.RequestTracker tracker = request.tracker;
                        ThreadChecks.checkMainThread();
                        if (!tracker.aborted) {
                            Checks.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureState.future.isDone());
                            tracker.markComplete();
                            ThreadChecks.checkMainThread();
                            takepicture.CallbackHolder holder = tracker.callbackHolder;
                            // Kind 20 hands the exception to the callback's executor.
                            holder.executor.execute(new n_2(holder, 20, exception));
                        }
                        return;
                    }
                case 19:
                    {
                        takepicture.RequestQueue requestQueue = (takepicture.RequestQueue) this.c;
                        takepicture.RequestTracker tracker = (takepicture.RequestTracker) this.b;
                        requestQueue.requests.remove(tracker);
                        return;
                    }
                case 20:
                    {
                        takepicture.CallbackHolder holder = (takepicture.CallbackHolder) this.c;
                        ImageCaptureException exception = (ImageCaptureException) this.b;
                        camera.CaptureCallback callback = holder.callback;
                        // A missing callback throws here instead of resuming anything.
                        if (callback == null) {
                            throw new IllegalStateException("One and only one callback is allowed.");
                        }
                        coroutines.ResumableTask continuation = (coroutines.ResumableTask) callback.continuation;
                        // Resumes only while the continuation is active. Otherwise the exception
                        // is dropped.
                        if (continuation.isActive()) {
                            continuation.resumeWith(Results.failure(exception));
                        }
                        return;
                    }
                case 21:
                    {
                        takepicture.CallbackHolder holder = (takepicture.CallbackHolder) this.c;
                        camera.CaptureCallback callback = holder.callback;
                        coroutines.ResumableTask continuation = (coroutines.ResumableTask) callback.continuation;
                        // The result pairs the output file, as a URI, with the metadata from the
                        // callback's output options.
                        if (continuation.isActive()) {
                            URI uri = ((File) callback.file).toURI();
                            o0 metadata = (o0) ((capture.OutputOptions) callback.options).metadata;
                            continuation.resumeWith(new photo.PhotoResult(uri, metadata));
                        }
                        return;
                    }
                case 22:
                    {
                        store.SharedQueue tracking = (store.SharedQueue) this.c;
                        TrackedItem item = (TrackedItem) this.b;
                        // Removal and the emptiness check share one lock, so the completer fires
                        // once, when the last item leaves. The completer and queue are then
                        // cleared.
                        synchronized (tracking.source) {
                            ((HashSet) tracking.extra).remove(item);
                            if (((HashSet) tracking.extra).isEmpty()) {
                                ((androidx.concurrent.futures.b_2) tracking.completer).b(null);
                                tracking.completer = null;
                                tracking.queue = null;
                            }
                        }
                        return;
                    }
                case 23:
                    {
                        ImmediateSource source = (ImmediateSource) this.c;
                        camerastate.ResultCallback callback = (camerastate.ResultCallback) this.b;
                        Exception error;
                        try {
                            // Declares the checked exceptions of the inlined future read so they stay catchable.
                            if (false) {
                                throw (ExecutionException) null;
                            }
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            // Returns on success. Either checked exception goes to onError.
                            callback.onResult(source.future.result);
                            return;
                        } catch (ExecutionException e) {
                            error = e;
                        } catch (InterruptedException e) {
                            error = e;
                        }
                        callback.onError(error);
                        return;
                    }
                case 24:
                    {
                        SurfaceHandle surface = (SurfaceHandle) this.c;
                        String stackTrace = (String) this.b;
                        try {
                            // Blocks this thread until the termination future settles.
                            surface.terminationFuture.get();
                            // On normal termination the active count drops by one; the total count
                            // is only read.
                            surface.logCounts(SurfaceHandle.activeCount.decrementAndGet(), SurfaceHandle.totalCount.get(), "Surface terminated");
                            return;
                        } catch (Exception e) {
                            Logs.error("DeferrableSurface",
                                    "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                            synchronized (surface.lock) {
                                Object[] args = new Object[3];
                                Boolean closed = surface.closed;
                                int useCount = surface.useCount;
                                args[0] = surface;
                                args[1] = closed;
                                args[2] = useCount;
                                String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                        args);
                                throw new IllegalArgumentException(message, e);
                            }
                        }
                    }
                case 25:
                    {
                        observable.LiveDataSource source = (observable.LiveDataSource) this.c;
                        ObserverWrapper wrapper = (ObserverWrapper) this.b;
                        ((androidx.lifecycle.b0_2) source.liveData).i(wrapper);
                        return;
                    }
                case 26:
                    {
                        observable.LiveDataSource source = (observable.LiveDataSource) this.c;
                        androidx.concurrent.futures.b_2 completer = (androidx.concurrent.futures.b_2) this.b;
                        ValueHolder holder = (ValueHolder) ((androidx.lifecycle.b0_2) source.liveData).d();
                        // A source with no value yet fails the completer instead of completing it
                        // with null.
                        if (holder == null) {
                            completer.d(new IllegalStateException("Observable has not yet been initialized with a value."));
                        } else {
                            completer.b(holder.value);
                        }
                        return;
                    }
                case 27:
                    {
                        ObserverWrapper wrapper = (ObserverWrapper) this.c;
                        ValueHolder holder = (ValueHolder) this.b;
                        // Delivers only while the wrapper is active, so a wrapper deactivated
                        // after this task was queued receives nothing.
                        if (wrapper.active.get()) {
                            wrapper.observer.onValue(holder.value);
                        }
                        return;
                    }
                case 28:
                    {
                        listeners.ListenerRegistry registry = (listeners.ListenerRegistry) this.c;
                        listeners.RegisteredListener listener = (listeners.RegisteredListener) this.b;
                        registry.listeners.remove(listener);
                        return;
                    }
                default:
                    {
                        java.util.concurrent.Executor executor = (java.util.concurrent.Executor) this.c;
                        listeners.PendingNotification notification = (listeners.PendingNotification) this.b;
                        executor.execute(new t_2(16, notification));
                        return;
                    }
            }
        } catch (Throwable error) {
            // rethrow is typed to return RuntimeException so this statement type-checks. It always
            // throws the original throwable.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
