package com.dorvano.data;

/**
 * A group of experts a customer can queue for: its identifier, name, information line and
 * availability.
 */
public final class SessionData
{
	public final String targetId;
	public final String targetName;
	public final String subtitle;
	public final PresenceStatus status;
	public final String name;

	public SessionData(String targetId, String targetName, String subtitle, PresenceStatus status)
	{
		this.targetId = targetId;
		this.targetName = targetName;
		this.name = targetName;
		this.subtitle = subtitle;
		this.status = status;
	}
}
