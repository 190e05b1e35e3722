package com.dorvano.data;

/**
 * Delivery status of a chat room or channel message. rawValue is what the local database stores; value is the
 * name that server payloads carry. The statuses the old chat messages knew keep their numbers and
 * names (OldChatMessage.State).
 */
public enum MessageStatus
{
	NOT_SENT(0, "NotSent"),
	SERVER(1, "Server"),
	FAILED(2, "Failed"),
	SENT(3, "Sent"),
	VIEWED(4, "Viewed"),
	DOUBLE_VIEWED(5, "DoubleViewed"),
	CREATED(6, "Created"),
	RECEIVED(7, "Received"),
	READ_PENDING(8, "ReadPending");

	public final int rawValue;
	public final String value;

	MessageStatus(int rawValue, String value)
	{
		this.rawValue = rawValue;
		this.value = value;
	}

	public int getValue()
	{
		return this.rawValue;
	}

	/**
	 * The status stored under the given number, or null for any other number.
	 */
	public static MessageStatus fromValue(int rawValue)
	{
		for (MessageStatus status : values())
		{
			if (status.rawValue == rawValue)
			{
				return status;
			}
		}
		return null;
	}

	/**
	 * The status named by a payload, ignoring case, or null for a null or unknown name.
	 */
	public static MessageStatus fromValue(String value)
	{
		for (MessageStatus status : values())
		{
			if (status.value.equalsIgnoreCase(value))
			{
				return status;
			}
		}
		return null;
	}

	public static MessageStatus parse(String value)
	{
		return fromValue(value);
	}

	@Override
	public String toString()
	{
		return this.value;
	}
}
