package stores;

import com.dorvano.roots.CacheStore;

/**
 * The application's CacheStore. The mode, fixed at construction, tells the application's stores apart.
 */
public final class CacheStoreImpl implements CacheStore
{
	public final int mode;

	public CacheStoreImpl(int mode)
	{
		this.mode = mode;
	}
}
