package com.dorvano.data;

/**
 * The task a customer chat belongs to on the server; its identifier matches updates to the chat.
 */
public final class ExpertTask
{
	private final String id;

	public ExpertTask(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}
}
