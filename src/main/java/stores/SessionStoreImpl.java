package stores;

import com.dorvano.roots.SessionStore;

/**
 * The application's SessionStore. The mode, fixed at construction, tells the application's stores apart.
 */
public final class SessionStoreImpl implements SessionStore
{
	public final int mode;

	public SessionStoreImpl(int mode)
	{
		this.mode = mode;
	}
}
