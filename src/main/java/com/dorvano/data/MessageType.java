package com.dorvano.data;

/**
 * Kind of a chat message's content. rawValue is what the local database stores; value is the name
 * that server payloads carry. The text and image kinds keep the numbers and names of the old chat
 * messages (OldChatMessage.Type), so rows and payloads of both read alike.
 */
public enum MessageType
{
	LEGACY_TEXT(0, "Text"),
	IMAGE(1, "Image"),
	LEGACY_LINK(2, "Link"),
	TEXT(4, "TextEnhanced"),
	WORKFLOW(5, "Workflow"),
	WORKFLOW_EXECUTION(6, "WorkflowExecution"),
	WRITING(7, "Writing");

	public final int rawValue;
	public final String value;

	MessageType(int rawValue, String value)
	{
		this.rawValue = rawValue;
		this.value = value;
	}

	public int getValue()
	{
		return this.rawValue;
	}

	/**
	 * The type stored under the given number, or null for any other number.
	 */
	public static MessageType fromValue(int rawValue)
	{
		for (MessageType type : values())
		{
			if (type.rawValue == rawValue)
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * The type named by a payload, ignoring case, or null for a null or unknown name.
	 */
	public static MessageType fromString(String value)
	{
		for (MessageType type : values())
		{
			if (type.value.equalsIgnoreCase(value))
			{
				return type;
			}
		}
		return null;
	}

	public static MessageType parse(String value)
	{
		return fromString(value);
	}

	@Override
	public String toString()
	{
		return this.value;
	}
}
