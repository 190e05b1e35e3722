package state;

import com.dorvano.roots.StateStore;

/**
 * The application's StateStore. The mode, fixed at construction, tells the application's stores apart.
 */
public final class StateStoreImpl implements StateStore
{
	public final int mode;

	public StateStoreImpl(int mode)
	{
		this.mode = mode;
	}
}
