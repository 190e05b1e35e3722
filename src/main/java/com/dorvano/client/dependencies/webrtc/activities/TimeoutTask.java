/*
 * A timer task that, when it fires, hands the weakly held expert assistance activity to
 * Utilities.ifLet with ActionCallback 5. The value may be null once the activity has been
 * collected, and the pending timer does not keep the activity reachable.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

	final ExpertAssistanceActivity activity;
	final WeakReference activityRef;

	public TimeoutTask(ExpertAssistanceActivity activity, WeakReference activityRef) {
		this.activity = null;
		this.activityRef = activityRef;
	}

	@Override
	public final void run() {
		Utilities.ifLet((ExpertAssistanceActivity) this.activityRef.get(), new ActionCallback(5), null);
	}
}
