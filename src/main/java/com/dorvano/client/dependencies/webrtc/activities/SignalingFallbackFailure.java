/*
 * Handles a failed data channel send by running a fallback that goes over the signaling socket,
 * throttled per channel key. A shared map of last fallback times, guarded by locking the map
 * itself, lets at most one fallback per key through per interval. When the map is null there is no
 * throttling and the fallback runs on every failure.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Map;

public final class SignalingFallbackFailure implements Blocks.FailureBlock {

	public final LogTagSupplier context;
	public final Map lastSentTimes;
	public final String channelKey;
	public final long minIntervalMs;
	public final DeferredActionBlock fallback;

	public SignalingFallbackFailure(LogTagSupplier context, Map lastSentTimes, String channelKey, long minIntervalMs, DeferredActionBlock fallback) {
		this.context = context;
		this.lastSentTimes = lastSentTimes;
		this.channelKey = channelKey;
		this.minIntervalMs = minIntervalMs;
		this.fallback = fallback;
	}

	@Override
	public final void i(Throwable error) {
		LogTagSupplier context = this.context;
		Map lastSentTimes = this.lastSentTimes;
		String channelKey = this.channelKey;
		long minIntervalMs = this.minIntervalMs;
		DeferredActionBlock fallback = this.fallback;
		Logger2.warn(context, "Failed to send packet through data channel... falling back to signaling socket.");

		if (lastSentTimes != null) {
			synchronized (lastSentTimes) {
				long currentTime = System.currentTimeMillis();

				// A key with no entry counts as last sent at time 0, so its first failure passes
				// unless the interval is longer than the current epoch time.
				Long lastSentTime = (Long) lastSentTimes.get(channelKey);

				if (lastSentTime == null) {
					lastSentTime = Long.valueOf(0);
				}

				// Example: last fallback at 10000 ms and interval 2000 ms. A failure at 11500 is
				// dropped, and one at 12001 passes and records 12001. A failure at exactly 12000
				// is dropped, since the comparison is strict.
				boolean enoughTimeHasPassed = lastSentTime + minIntervalMs < currentTime;

				if (!enoughTimeHasPassed) {
					Logger2.warn(context, "Aborted falling back to signaling socket: not enough time has passed since the last packet has been sent.");
					return;
				}

				// The time is recorded inside the lock before the fallback runs, so two concurrent
				// failures for one key cannot both pass; the fallback itself runs after the lock
				// is released.
				lastSentTimes.put(channelKey, currentTime);
			}
		}

		fallback.b();
	}
}
