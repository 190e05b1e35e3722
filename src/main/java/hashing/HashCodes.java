package hashing;

/**
 * Combining hash codes of a value's components.
 */
public final class HashCodes
{
	/**
	 * The hash so far, combined with a flag's.
	 */
	public static int combine(int hash, boolean value)
	{
		return 31 * hash + Boolean.hashCode(value);
	}

	private HashCodes()
	{
	}
}
