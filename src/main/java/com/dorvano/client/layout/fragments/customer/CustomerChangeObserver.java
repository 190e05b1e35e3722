package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;

import app.runtime.TaskRunnable;
import tasks.ChangeTask;
import utils.BackgroundExecutor;

/**
 * The selection fragment registers this in onStart and removes it in onStop.
 */
public final class CustomerChangeObserver extends BaseObserver implements PersistenceTarget {

	public CustomerChangeObserver(final Object target) {
		super(target);
	}

	/**
	 * Both callbacks hand their work to the background executor instead of running it on the
	 * notifying thread: the stored customers changed (updateData), or the default one did
	 * (onSecondary).
	 */
	@Override
	public final void updateData(final Lazy lazy) {
		BackgroundExecutor.execute(new TaskRunnable(this, 25, lazy));
	}

	@Override
	public final void onSecondary(final Lazy lazy, final Lazy ignored) {
		BackgroundExecutor.execute(new ChangeTask(19, this));
	}

}
