package com.dorvano.data;

import java.util.Map;

/**
 * Reply of the server to joining, kicking from or inviting to a chat channel: the channel's
 * identifier (none for invitations) and the errors it reported per member, keyed by e-mail.
 */
public final class ChannelJoinResult
{
	private final String identifier;
	private final Map properties;

	public ChannelJoinResult(String identifier, Map properties)
	{
		this.identifier = identifier;
		this.properties = properties;
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	/**
	 * The errors by member e-mail, or null when the server reported none.
	 */
	public Map getProperties()
	{
		return this.properties;
	}

	public Map getErrors()
	{
		return this.properties;
	}

	public Map getMembers()
	{
		return this.properties;
	}
}
