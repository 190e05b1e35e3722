package com.dorvano.data;

import com.jackfelle.jfkit.data.Error;

import java.util.Map;

/**
 * Reply of the server to creating a chat channel: the new channel and the errors it reported for
 * the invited members, keyed by e-mail.
 */
public final class ChatChannel2
{
	private final ChatChannel channel;
	private final Map<String, Error> members;

	public ChatChannel2(ChatChannel channel, Map<String, Error> members)
	{
		this.channel = channel;
		this.members = members;
	}

	public ChatChannel getChannel()
	{
		return this.channel;
	}

	/**
	 * The errors by member e-mail, or null when the server reported none.
	 */
	public Map<String, Error> getMembers()
	{
		return this.members;
	}
}
