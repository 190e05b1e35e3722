/*
 * Holds one asynchronous request's outcome: either a result, cast to the class given at
 * construction and optionally passed through a ResultMapper, or an error. setResult, setError and
 * f follow one pattern under one lock. Each returns early when isFinished() holds, otherwise posts
 * an IndexedTask on BackgroundExecutor, records its outcome and the done flag, then calls
 * super.f(). p posts a CallbackRunnable for the timeout when one is set. The static startTimer and
 * cancelTimer manage the CountDownTimer kept in timer.
 */
package com.dorvano.network.socket;

import android.os.CountDownTimer;

import com.dorvano.client.layout.fragments.customer.WeakReferenceTask;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import utils.BackgroundExecutor;
import tasks.IndexedTask;

/**
 * Operation that can return a result or an error on completion.
 */
public final class ResultOperation extends AsynchronousBlockOperation {

    private final ResultMapper resultMapper;

    private final Class<Object> resultType;

    private final long timeoutSeconds;

    /**
     * Guards error, result and done, so a finished check and the writes after it cannot interleave
     * with another completion.
     */
    private final Object lock = new Object();
    private Throwable error;
    private CountDownTimer timer;

    private Object result;
    /**
     * true after f() or a successful setResult, false after setError; f() leaves result null.
     */
    private boolean done;

    public ResultOperation(long timeoutSeconds, Class resultType, ResultMapper resultMapper) {
        super();
        this.resultMapper = resultMapper;
        this.resultType = resultType;
        // Timeouts below SocketCommand.Timeout.DISABLED are raised to it, so the stored value is
        // never smaller than the default.
        this.timeoutSeconds = Math.max(timeoutSeconds, SocketCommand.Timeout.DISABLED);
    }

    /**
     * Null-safe and clears the field, so calling it twice, or before startTimer, does nothing.
     */
    public static void cancelTimer(ResultOperation operation) {
        if (operation.timer == null) {
            return;
        }
        operation.timer.cancel();
        operation.timer = null;
    }

    // The delay is given in seconds.
    public static void startTimer(ResultOperation operation, long seconds, WeakReference reference) {
        (operation.timer = Timers.b(seconds * 1000L, new WeakReferenceTask(reference, 10))).start();
    }

    public final void setError(Error error) {
        synchronized (this.lock) {
            if (isFinished()) {
                return;
            }
            BackgroundExecutor.execute(new IndexedTask(24, this));
            this.error = error;
            this.done = false;
            super.f();
        }
    }

    public final Throwable getError() {
        synchronized (this.lock) {
            return this.error;
        }
    }

    public final Object getResult() {
        synchronized (this.lock) {
            return this.result;
        }
    }

    public final Class getResultType() {
        return this.resultType;
    }

    public final boolean isDone() {
        synchronized (this.lock) {
            return this.done;
        }
    }

    @Override
    public final void f() {
        synchronized (this.lock) {
            if (isFinished()) {
                return;
            }
            BackgroundExecutor.execute(new IndexedTask(24, this));
            this.done = true;
            super.f();
        }
    }

    @Override
    public final void p() {

        long timeoutSeconds = this.timeoutSeconds;
        // The constructor never lets the timeout fall below DISABLED, so this runs only for a
        // timeout strictly greater than it.
        if (timeoutSeconds != SocketCommand.Timeout.DISABLED) {
            BackgroundExecutor.execute(new CallbackRunnable(this, timeoutSeconds, new WeakReference<>(this)));
        }

        super.p();
    }

    public final void setResult(Object value) {
        ResultMapper resultMapper;
        Class cls = this.resultType;
        // The cast happens before the lock is taken; when castOrNull yields null, the operation
        // ends through setError with WRONG_TYPE and the mapper never runs.
        Object converted = Utilities.castOrNull(cls, value);
        if (converted == null) {
            setError(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Wrong result type.", null));
            return;
        }
        synchronized (this.lock) {
            if (isFinished()) {
                return;
            }
            BackgroundExecutor.execute(new IndexedTask(24, this));

            resultMapper = this.resultMapper;
            if (resultMapper != null) {
                // The mapper sees only the cast value, and whatever it returns is stored as the
                // result.
                converted = resultMapper.map(converted);
            }
            this.result = converted;
            this.done = true;
            super.f();
        }
    }

}
