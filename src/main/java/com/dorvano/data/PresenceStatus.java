package com.dorvano.data;

/**
 * Availability of an expert or a queue group, as the queue lists give it; value is the name the
 * server sends.
 */
public enum PresenceStatus
{
	ONLINE("online"),
	BUSY("busy"),
	OFFLINE("offline");

	public final String value;

	PresenceStatus(String value)
	{
		this.value = value;
	}

	/**
	 * The status named by value, ignoring case, or null for a null or unknown name.
	 */
	public static PresenceStatus fromValue(String value)
	{
		for (PresenceStatus status : values())
		{
			if (status.value.equalsIgnoreCase(value))
			{
				return status;
			}
		}
		return null;
	}
}
