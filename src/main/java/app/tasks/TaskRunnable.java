/*
 * Runs one of several deferred actions chosen by kind, casting target and payload to the types
 * that action expects, so a mismatched pair fails with ClassCastException. The kinds complete a
 * forwarded Task from a computed function, call listeners under their holder's lock, run a
 * Callable into a Task, and hand a value to a consumer. Others finish a loader's background task,
 * summarize pending barcode-detection latencies into events, resume a continuation from a
 * ListenableFuture, and log a PDF page render failure.
 */
package app.tasks;

import app.logging.BitmapLoadOperation;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.b0_2;

import com.github.barteksc.pdfviewer.exception.PageRenderingException;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import app.builders.ErrorDisplay;
import app.collections.ValueList;
import app.continuations.FutureContinuation;
import app.controllers.ExposureController;
import app.coroutines.ImageTask;
import app.coroutines.ProfileAdapter;
import app.events.EventRecord;
import app.functions.ValueConsumer;
import app.handlers.DetectorOptions;
import app.handlers.MultiTypeHandler;
import app.loaders.LoadTask;
import app.metrics.ChatFragment2;
import app.metrics.ClientService;
import app.metrics.ConnectionHost;
import app.metrics.EventLogger;
import app.metrics.EventType;
import app.metrics.LatencyStats;
import app.metrics.ModelType;
import app.metrics.RandomAccessValueList;
import app.metrics.Results;
import app.metrics.ValueMultimap;
import app.pdf.PdfView;
import app.pdf.RenderingHandler;
import app.tasks2.ListenableFuture;
import app.threads.WorkerExecutor;

public final class TaskRunnable implements Runnable {
    public final Object payload;
    public final Object target;
    public final int kind;

    /**
     * General constructor: the caller picks target, kind and payload, as ForwardingListener does
     * with kind 0.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Checked exceptions from the branches below are rethrown unchanged.
        try {
            Object x;
            switch(this.kind) {
                case 0-> {
                    // A canceled source cancels the dependent task without ever calling the
                    // function.
                    if (((Task) payload).canceled) {
                        ((ForwardingListener) target).task.trySetCanceled();
                        break;
                    }
                    // Any error from compute, IOException included, fails the dependent task; only
                    // a normal return reaches setResult.
                    try {
                        x = ((ForwardingListener) target).function.compute((ConnectionEvent) payload);
                    } catch (RuntimeExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            ((ForwardingListener) target).task.setException((Exception) e.getCause());
                            break;
                        } else {
                            ((ForwardingListener) target).task.setException(e);
                            break;
                        }
                    } catch (Exception e) {
                        ((ForwardingListener) target).task.setException(e);
                        break;
                    }
                    ((ForwardingListener) target).task.setResult(x);
                }
                case 1 -> {
                    // The listener is read and invoked while holding the holder's lock, so the
                    // call cannot overlap other sections guarded by that lock.
                    synchronized (((ListenerHolder) target).lock) {
                        ((SourceListener) ((ListenerHolder) target).listener).onSourceReady((ConnectionEvent) payload);
                    }
                }
                case 2 -> {
                    // Same locking as kind 1, but the event's result goes to a success listener.
                    synchronized (((ListenerHolder) target).lock) {
                        ((SuccessListener) ((ListenerHolder) target).listener).onSuccess(((ConnectionEvent) payload).getResult());
                    }
                }
                case 3 -> {
                    Task task = (Task) payload;
                    // Exceptions fail the task as they are. Other throwables, such as Errors, are
                    // wrapped in RuntimeException because setException accepts only Exception.
                    try {
                        task.setResult(((Callable)target).call());
                    } catch(Exception e) {
                        task.setException(e);
                    } catch(Throwable e) {
                        task.setException(new RuntimeException(e));
                    }
                }
                // Roles are swapped here: the payload is the consumer and the target is the value
                // it receives.
                case 4 -> ((ValueConsumer) payload).accept(target);

                case 5 -> {
                    LoadTask loadTask = (LoadTask) target;
                    Object obj = payload;
                    // A canceled task counts only if the loader still tracks it as its cancelling
                    // task. Then that slot is cleared and any pending task is started.
                    if (loadTask.cancelled.get()) {
                        if (loadTask.loader.cancellingTask == loadTask) {
                            SystemClock.uptimeMillis();
                            loadTask.loader.cancellingTask = null;
                            loadTask.loader.startPendingTask();
                        }
                    } else if (loadTask.loader.task == loadTask) {
                        if (!loadTask.loader.abandoned) {
                            SystemClock.uptimeMillis();
                            loadTask.loader.task = null;
                            b0_2 listener = loadTask.loader.listener;
                            if(listener != null) {
                                // The listener method used depends on whether the current thread's
                                // Looper is the main Looper.
                                if(Looper.myLooper() == Looper.getMainLooper()) {
                                    listener.j(obj);
                                } else {
                                    listener.k(obj);
                                }
                            }
                        }
                    }
                    else if (loadTask.loader.cancellingTask == loadTask) {
                        SystemClock.uptimeMillis();
                        loadTask.loader.cancellingTask = null;
                        loadTask.loader.startPendingTask();
                    }
                    // Status becomes 3 on every path, whether the result was delivered, dropped or
                    // canceled.
                    loadTask.status = 3;
                }
                case 6 -> {
                    EventLogger logger = (EventLogger) payload;
                    MultiTypeHandler handler = (MultiTypeHandler) target;
                    EventType type = EventType.AGGREGATED_ON_DEVICE_BARCODE_DETECTION;
                    // Only the aggregated barcode-detection type is handled. With no pending
                    // values for it, nothing is sent and the map is left untouched.
                    ValueMultimap multimap = (ValueMultimap) logger.pendingValues.get(type);
                    if (multimap != null) {
                        // One event is built per key of the multimap, from that key's values.
                        for (Object headers : multimap.keySet()) {
                            List values = (List) multimap.map.get(headers);
                            if (values == null) {
                                values = new ArrayList(3);
                            }
                            // Copying into a new ArrayList before sorting leaves the multimap's
                            // own list in its original order.
                            final List sortedValues = new ArrayList<>((values instanceof RandomAccess) ? new RandomAccessValueList(multimap, headers, values, null) : new ValueList(multimap, headers, values, null));
                            Collections.sort(sortedValues);
                            final ErrorDisplay errorDisplay = new ErrorDisplay(13);
                            int size = sortedValues.size();
                            long sum = 0L;
                            int i = 0;
                            // Each value is cast to Long and summed; for example, sorted [10, 20,
                            // 30] gives a sum of 60.
                            while (i < size) {
                                Object value = sortedValues.get(i);
                                i++;
                                sum = (Long) value + sum;
                            }
                            // Integer division gives the mean, so [10, 20, 25] yields 55 / 3 = 18.
                            // The mask clears the sign bit, making every stored statistic
                            // non-negative.
                            errorDisplay.primaryValue = sum / sortedValues.size() & 0x7fffffffffffffffL;
                            // Percentiles 100, 75, 50, 25 and 0 of the sorted list fill the max,
                            // detail, median, lower-quartile and min fields.
                            errorDisplay.maxValue = EventLogger.percentile(sortedValues, 100.0) & 0x7fffffffffffffffL;
                            errorDisplay.detailValue = EventLogger.percentile(sortedValues, 75.0) & 0x7fffffffffffffffL;
                            errorDisplay.median = EventLogger.percentile(sortedValues, 50.0) & 0x7fffffffffffffffL;
                            errorDisplay.lowerQuartile = EventLogger.percentile(sortedValues, 25.0) & 0x7fffffffffffffffL;
                            errorDisplay.minValue = 0x7fffffffffffffffL & EventLogger.percentile(sortedValues, 0.0);
                            LatencyStats ib = new LatencyStats(errorDisplay);
                            int count = sortedValues.size();
                            DetectorOptions options = (DetectorOptions) handler.options;
                            ChatFragment2 key = (ChatFragment2) headers;
                            ErrorDisplay eventBuilder = new ErrorDisplay(14);
                            // The model type follows the handler's thickClient option.
                            eventBuilder.primaryValue = options.thickClient ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
                            ClientService service = new ClientService();
                            // The count is masked to a non-negative int in the same way.
                            service.count = count & 0x7fffffff;
                            service.key = key;
                            service.stats = ib;
                            eventBuilder.detailValue = new ConnectionHost(service);
                            EventRecord metric = new EventRecord(eventBuilder, 0);
                            String activity = logger.getTag();
                            // Each event is handed to the shared worker executor together with the
                            // logger, type and the logger's tag.
                            WorkerExecutor.INSTANCE.execute(new BitmapLoadOperation(logger, metric, type, activity));
                        }
                        // The type is removed only after every key has been handed off, so a later
                        // run does not send these values again.
                        logger.pendingValues.remove(type);
                    }
                }
                case 7 -> {
                    FutureContinuation continuation = (FutureContinuation) target;
                    ListenableFuture task = (ListenableFuture) payload;
                    // A canceled future surfaces as CancellationException, which leaves run
                    // through the outer catch.
                    boolean cancelled = task.isCancelled();
                    if (cancelled) {
                        throw new CancellationException("ListenableFuture<V> has been canceled!");
                    }
                    // The continuation's context may hold a ProfileAdapter under ImageTask.key.
                    // Without one the result is always delivered; with one, only while it is
                    // active.
                    ProfileAdapter profileAdapter = (ProfileAdapter) continuation.delegate.getContext().get(ImageTask.key);
                    boolean process;
                    if (profileAdapter != null) {
                        process = profileAdapter.isActive();
                    } else {
                        process = true;
                    }
                    if (process) {
                        try {
                            Object result = task.get();
                            continuation.resumeWith(result);
                        } catch (ExecutionException throwable) {
                            // An ExecutionException is unwrapped and its cause resumed as a
                            // failure result. With no cause, the exception itself is rethrown.
                            Throwable cause = throwable.getCause();
                            if (cause == null) {
                                throw throwable;
                            }
                            continuation.resumeWith(Results.createFailure(cause));
                        }
                    } else {
                        // An inactive adapter is reported the same way as a canceled future.
                        throw new CancellationException("ListenableFuture<V> has been canceled!");
                    }
                }
                default -> {
                    // Any kind not listed above is treated as a PDF render error: target must be a
                    // RenderingHandler and payload a PageRenderingException. The error is only
                    // logged, with its cause.
                    PdfView pdfView = ((RenderingHandler) target).pdfView;
                    PageRenderingException me = (PageRenderingException) payload;
                    ExposureController controller = pdfView.callbacks;
                    me.getClass();
                    me.getCause();
                    Log.e("g", "Cannot open page " + me.a, me.getCause());
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Alternate constructor taking the payload before the target, with the kind last.
     */
    public TaskRunnable(Object payload, Object target, boolean payloadFirst, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Shortcut for kind 6, the latency summary branch: the logger becomes the payload and the
     * handler the target.
     */
    public TaskRunnable(EventLogger logger, MultiTypeHandler handler) {
        this.kind = 6;
        EventType type = EventType.UNKNOWN_EVENT;
        this.payload = logger;
        this.target = handler;
    }

    /**
     * The cast to the type parameter T is erased, so any Throwable, checked or not, is thrown
     * without a throws clause. The RuntimeException return type exists only so callers can write
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
};
