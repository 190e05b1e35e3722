package repository;

import com.dorvano.roots.DataRepository;

/**
 * The application's DataRepository. The mode, fixed at construction, tells the application's stores apart.
 */
public final class DataRepositoryImpl implements DataRepository
{
	public final int mode;

	public DataRepositoryImpl(int mode)
	{
		this.mode = mode;
	}
}
