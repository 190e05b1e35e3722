package com.dorvano.roots;

import java.lang.ref.WeakReference;

/**
 * Runs a task on the UI thread of an activity it holds weakly; once the activity is gone, or
 * finishing, the task is dropped.
 */
public final class WeakActivityRunnable implements Runnable
{
	public final WeakReference<? extends BaseActivity> reference;
	public final Runnable task;
	public final int mode;

	public WeakActivityRunnable(WeakReference<? extends BaseActivity> reference, Runnable task, int mode)
	{
		this.reference = reference;
		this.task = task;
		this.mode = mode;
	}

	@Override
	public void run()
	{
		BaseActivity activity = this.reference.get();
		if ((activity == null) || activity.isFinishing())
		{
			return;
		}
		activity.runOnUiThread(this.task);
	}
}
