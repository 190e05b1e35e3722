package text;

/**
 * Builders of strings.
 */
public final class StringBuilders
{
	/**
	 * A new builder holding the given parts, in order.
	 */
	public static StringBuilder of(String... parts)
	{
		StringBuilder builder = new StringBuilder();
		for (String part : parts)
		{
			builder.append(part);
		}
		return builder;
	}

	private StringBuilders()
	{
	}
}
