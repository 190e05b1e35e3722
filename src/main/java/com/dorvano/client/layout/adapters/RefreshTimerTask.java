package com.dorvano.client.layout.adapters;

import java.util.TimerTask;

import utils.BackgroundExecutor;

/**
 * {@link TimerTask} that is used to update all timer labels of the visible queue rows.
 */
public final class RefreshTimerTask
		extends TimerTask
{

	final QueuedCustomersAdapter owner;

	public RefreshTimerTask(QueuedCustomersAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Each tick posts one ChildRefreshRunnable through BackgroundExecutor instead of touching
		// the rows directly.
		BackgroundExecutor.post(new ChildRefreshRunnable(this));
	}
}
