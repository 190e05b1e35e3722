package records;

/**
 * Base of the app's value records: each record defines its equality, hash and description from
 * all of its components.
 */
public abstract class RecordBase
{
	protected RecordBase()
	{
	}

	@Override
	public abstract boolean equals(Object object);

	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();
}
