package com.dorvano.data;

import com.dorvano.client.R;

/**
 * Delivery status of a chat room or channel message. rawValue is what the local database stores; value is the
 * name that server payloads carry. The statuses the old chat messages knew keep their numbers and
 * names (OldChatMessage.State).
 */
public enum MessageStatus
{
	NOT_SENT(0, "NotSent", R.drawable.chat_states_syncing_dark),
	SERVER(1, "Server", R.drawable.chat_states_sent_dark),
	FAILED(2, "Failed", R.drawable.chat_states_failed),
	SENT(3, "Sent", R.drawable.chat_states_sent_dark),
	VIEWED(4, "Viewed", R.drawable.chat_states_read),
	DOUBLE_VIEWED(5, "DoubleViewed", R.drawable.chat_states_read),
	CREATED(6, "Created", R.drawable.chat_states_syncing_dark),
	RECEIVED(7, "Received", R.drawable.chat_states_sent_dark),
	READ_PENDING(8, "ReadPending", R.drawable.chat_states_read);

	public final int rawValue;
	public final String value;
	/**
	 * The icon an outgoing chat room row shows for this status.
	 */
	public final int iconResource;

	MessageStatus(int rawValue, String value, int iconResource)
	{
		this.rawValue = rawValue;
		this.value = value;
		this.iconResource = iconResource;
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
