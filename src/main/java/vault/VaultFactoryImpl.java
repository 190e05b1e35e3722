package vault;

import com.dorvano.roots.VaultFactory;

/**
 * The application's VaultFactory. The mode, fixed at construction, tells the application's stores apart.
 */
public final class VaultFactoryImpl implements VaultFactory
{
	public final int mode;

	public VaultFactoryImpl(int mode)
	{
		this.mode = mode;
	}
}
