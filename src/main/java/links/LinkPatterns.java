package links;

import androidx.core.util.PatternsCompat;

import java.util.regex.Pattern;

/**
 * Patterns that find links in chat message text.
 */
public final class LinkPatterns
{
	/**
	 * Web addresses, with or without a scheme.
	 */
	public static final Pattern LINK_PATTERN = PatternsCompat.WEB_URL;

	private LinkPatterns()
	{
	}
}
