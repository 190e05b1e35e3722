package com.dorvano.network.socket;

import android.os.CountDownTimer;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.utilities.Handlers;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * An asynchronous operation that ends once, by result, error, plain finish() or timeout. Whichever
 * finisher first takes _finishMutex stores its outcome; later calls return without effect.
 */
public class SocketEmitterOperation<T> extends AsynchronousBlockOperation {

  public interface ResultProcessingBlock<T> { T processResult(T result); }

  /**
   * Guards _result, _error, _succeeded and the finished check, so the getters see the outcome
   * stored together with the finish.
   */
  private final Object _finishMutex = new Object();
  private T _result;
  private Throwable _error;
  private boolean _succeeded;

  /**
   * Read and written only inside posts to the main handler, never under _finishMutex.
   */
  private CountDownTimer _timer;

  public Throwable getError() {

    synchronized (_finishMutex) {
      return _error;
    }
  }

  public T getResult() {

    synchronized (_finishMutex) {
      return _result;
    }
  }

  public ResultProcessingBlock<T> getResultProcessingBlock() { return _resultProcessingBlock; }
  private final ResultProcessingBlock<T> _resultProcessingBlock;

  public Class<T> getResultType() { return _resultType; }
  private final Class<T> _resultType;

  public boolean isSucceeded() {

    synchronized (_finishMutex) {
      return _succeeded;
    }
  }

  /**
   * Never below SocketCommand.Timeout.DISABLED, since the constructor raises smaller values to it;
   * setUpTimerIfNeeded skips the timer only when the value equals DISABLED.
   */
  public long getTimeout() { return _timeout; }
  private final long _timeout;

  private CountDownTimer getTimer() { return _timer; }
  private void setTimer(CountDownTimer timer) { _timer = timer; }

  /**
   * Initializes and returns a newly allocated SocketEmitterOperation object with the specified timeout, result type, and
   * result processing block.
   *
   * @param timeout The maximum time, in seconds, to wait for the operation to finish.
   * @param resultProcessingBlock The block used to process the result, if any.
   * @param resultType The type of result expected after the operation is done.
   */
  public SocketEmitterOperation(long timeout, Class<T> resultType, ResultProcessingBlock<T> resultProcessingBlock) {

    // Call super
    super();

    // Set up the properties of this class
    _resultProcessingBlock = resultProcessingBlock;
    _resultType = resultType;

    // Determine the timeout time
    _timeout = Math.max(timeout, SocketCommand.Timeout.DISABLED);
  }

  /**
   * A result the type filter drops comes back as null and fails the operation with WRONG_TYPE.
   */
  public void checkTypeAndFinishWithResult(final Object result) {

    Object filteredResult = Utilities.filterByType(result, getResultType());

    if (filteredResult == null) {

      finishWithError(ErrorFactory.newError(ErrorCode.WRONG_TYPE, "Wrong result type."));

      return;
    }

    // The unchecked cast relies on filterByType having matched getResultType().
    finishWithResult((T) filteredResult);
  }

  /**
   * Counts as success while getResult() stays null.
   */
  @Override public void finish() {

    synchronized (_finishMutex) {

      // Bail out if the operation is already finished
      if (isFinished()) return;

      // Tear down the timeout timer
      tearDownTimerIfNeeded();

      // Mark this operation as succeeded, but carry no result or error
      _succeeded = true;

      // Finish the operation while the mutex is locked
      super.finish();
    }
  }

  /**
   * Finishes this operation with the specified error.
   *
   * @param error The error of the completed operation, or no error at all.
   */
  public void finishWithError(Throwable error) {

    synchronized (_finishMutex) {

      // Bail out if the operation is already finished
      if (isFinished()) return;

      // Tear down the timeout timer
      tearDownTimerIfNeeded();

      // Store the specified error
      _error = error;

      // Mark this operation as failed
      _succeeded = false;

      // Finish the operation while the mutex is locked
      super.finish();
    }
  }

  /**
   * Finishes this operation with the specified result.
   *
   * @param result The result of the operation, or no result at all.
   */
  public void finishWithResult(T result) {

    // The processing block runs with the lock held, so other threads calling the getters or
    // finishers wait until it returns.
    synchronized (_finishMutex) {

      // Bail out if the operation is already finished
      if (isFinished()) return;

      // Tear down the timeout timer
      tearDownTimerIfNeeded();

      // Store the post-processed result
      _result = processResult(result);

      // Mark this operation as succeeded
      _succeeded = true;

      // Finish the operation while the mutex is locked
      super.finish();
    }
  }

  /**
   * Posting the timer setup first queues it ahead of any teardown posted by a finish inside the
   * block. A timer that still fires after a finish only reaches finishWithError, which returns
   * early.
   */
  @Override protected void p() {

    // Call the timer setup before the call to super
    setUpTimerIfNeeded();

    // Call super
    super.p();
  }

  /**
   * With no block the result passes through unchanged, null included.
   */
  private T processResult(T result) {

    ResultProcessingBlock<T> resultProcessingBlock = getResultProcessingBlock();

    return (resultProcessingBlock != null ? resultProcessingBlock.processResult(result) : result);
  }

  /**
   * timeout * 1000L turns seconds into milliseconds, so 30 gives a 30000 ms timer. The weak
   * reference keeps the pending timer from holding the operation alive; once it is released,
   * expiry does nothing.
   */
  private void setUpTimerIfNeeded() {

    // Cache the timeout
    final long timeout = getTimeout();

    // Bail out if the timeout is disabled
    if (timeout == SocketCommand.Timeout.DISABLED) return;

    // Weak-reference this operation for later use
    final WeakReference<SocketEmitterOperation<T>> reference = new WeakReference<>(this);

    // Set up the timeout timer on the main thread
    Handlers.runOnMainHandler(() -> {

      // Initialize a new timer
      CountDownTimer countDownTimer = Timers.newCountDownTimer(timeout * 1000L, expiredTimer -> {
        // Code to execute when the timer expires

        // Get a strong reference to the specified operation
        SocketEmitterOperation<T> strongReferenceToOperation = reference.get();

        // Bail out if the operation has been released
        if (strongReferenceToOperation == null) return;

        // Announce that the operation timed out
        strongReferenceToOperation.finishWithError(ErrorFactory.newError(ErrorCode.SOCKET_EMITTER_OPERATION_TIMED_OUT, "Operation timed out."));
      });

      // Set the newly initialized timer on this operation
      setTimer(countDownTimer);

      // Start the newly initialized timer
      countDownTimer.start();
    });
  }

  /**
   * Called while _finishMutex is held but only posts the work, so cancellation happens later on
   * the main thread. Does nothing when no timer was set, as with a disabled timeout.
   */
  private void tearDownTimerIfNeeded() {

    Handlers.runOnMainHandler(() -> {

      // Bail out if there is no timer set
      CountDownTimer countDownTimer = getTimer();

      if (countDownTimer == null) return;

      // Tear down the timer
      countDownTimer.cancel();

      // Set the timer on this operation to null
      setTimer(null);
    });
  }
}
