package sync;

import com.dorvano.roots.SyncScheduler;

/**
 * The application's SyncScheduler. The mode, fixed at construction, tells the application's stores apart.
 */
public final class SyncSchedulerImpl implements SyncScheduler
{
	public final int mode;

	public SyncSchedulerImpl(int mode)
	{
		this.mode = mode;
	}
}
