// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import android.os.SystemClock;

/** Measures the time from start() on, in milliseconds. */
public class TimeInterval
{
	private long startTime = -1;

	public TimeInterval() {}

	public synchronized void start() {
		this.startTime = SystemClock.elapsedRealtime();
	}

	/** The milliseconds since start(); 0 when it was never started. */
	public synchronized long toMilliseconds() {
		return (this.startTime < 0) ? 0 : SystemClock.elapsedRealtime() - this.startTime;
	}
}
