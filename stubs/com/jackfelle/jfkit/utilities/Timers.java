// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/** Count-down timers (started by their callers) and repeating timers whose task runs on the main thread. */
public final class Timers
{
	private Timers() {}

	public interface OnFinishBlock
	{
		void g(CountDownTimer timer);
	}

	public interface OnTickBlock
	{
		void b();
	}

	public interface OnElapsedTickBlock
	{
		void execute(CountDownTimer timer, long elapsedMilliseconds);
	}

	public interface TaskBlock
	{
		void b();
	}

	/** A timer that runs onFinish once duration has passed. */
	public static CountDownTimer newCountDownTimer(long duration, OnFinishBlock onFinish) {
		return newCountDownTimer(duration, onFinish, duration, null);
	}

	public static CountDownTimer b(long duration, OnFinishBlock onFinish) {
		return newCountDownTimer(duration, onFinish);
	}

	public static CountDownTimer b(long duration, com.jackfelle.jfkit.data.Blocks.Block onFinish) {
		return newCountDownTimer(duration, timer -> onFinish.b());
	}

	/** A timer that also reports, every interval, the milliseconds gone since it started. */
	public static CountDownTimer newCountDownTimer(long duration, OnFinishBlock onFinish, long interval, OnElapsedTickBlock onTick) {
		Holder holder = new Holder();
		holder.timer = newTimer(duration, interval, onFinish, holder, millisUntilFinished -> {
			if (onTick != null)
				onTick.execute(holder.timer, duration - millisUntilFinished);
		});
		return holder.timer;
	}

	/** A timer that runs onTick every interval and onFinish at the end. */
	public static CountDownTimer a(long duration, long interval, OnFinishBlock onFinish, OnTickBlock onTick) {
		Holder holder = new Holder();
		holder.timer = newTimer(duration, interval, onFinish, holder, millisUntilFinished -> {
			if (onTick != null)
				onTick.b();
		});
		return holder.timer;
	}

	/** A started timer that runs the task on the main thread after interval, and again every interval if repeats is set. */
	public static Timer c(long interval, boolean repeats, TaskBlock task) {
		Handler handler = new Handler(Looper.getMainLooper());
		Timer retObj = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(task::b);
			}
		};
		if (repeats)
			retObj.schedule(timerTask, interval, interval);
		else
			retObj.schedule(timerTask, interval);
		return retObj;
	}

	private interface TickHandler
	{
		void tick(long millisUntilFinished);
	}

	private static final class Holder
	{
		CountDownTimer timer;
	}

	private static HandlerThread timersThread;

	/**
	 * The looper of a thread kept for the timers built on threads that have none (a new one when
	 * the last has quit).
	 */
	private static synchronized Looper getTimersLooper() {
		if (timersThread == null || !timersThread.isAlive()) {
			timersThread = new HandlerThread("Timers");
			timersThread.start();
		}
		return timersThread.getLooper();
	}

	/**
	 * CountDownTimer works on the looper of the thread that builds it. Built on a thread without
	 * one, it is built on the timers thread and its blocks are run on the main thread.
	 */
	private static CountDownTimer newTimer(long duration, long interval, OnFinishBlock onFinish, Holder holder, TickHandler tickHandler) {
		if (Looper.myLooper() != null)
			return buildTimer(duration, interval, onFinish, holder, tickHandler, null);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		CountDownTimer[] retObj = new CountDownTimer[1];
		CountDownLatch latch = new CountDownLatch(1);
		new Handler(getTimersLooper()).post(() -> {
			retObj[0] = buildTimer(duration, interval, onFinish, holder, tickHandler, mainHandler);
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
		return retObj[0];
	}

	private static CountDownTimer buildTimer(long duration, long interval, OnFinishBlock onFinish, Holder holder, TickHandler tickHandler, Handler blocksHandler) {
		return new CountDownTimer(duration, (interval <= 0) ? duration : interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				run(blocksHandler, () -> tickHandler.tick(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				if (onFinish != null)
					run(blocksHandler, () -> onFinish.g(holder.timer));
			}
		};
	}

	private static void run(Handler handler, Runnable runnable) {
		if (handler == null)
			runnable.run();
		else
			handler.post(runnable);
	}
}
