package com.dorvano.persistence;

import com.dorvano.persistence.DatabaseModel.Chat;

/**
 * The URIs served by Database: each names a table, a path under the provider's authority and the
 * code the UriMatcher returns for it. Codes are unique and never UriMatcher.NO_MATCH (-1).
 */
public enum MessageUri
{
	CHAT_ROOM_MESSAGE_MULTI_ROWS(Chat.C2OMessage.TABLE_NAME, "", 1),
	CHAT_ROOM_MESSAGE_SINGLE_ROW(Chat.C2OMessage.TABLE_NAME, "/#", 2),
	CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED(Chat.C2OMessage.TABLE_NAME, "/limit/#", 3),
	CHAT_CHANNEL_MESSAGE_MULTI_ROWS(Chat.O2OMessage.TABLE_NAME, "", 4),
	CHAT_CHANNEL_MESSAGE_SINGLE_ROW(Chat.O2OMessage.TABLE_NAME, "/#", 5),
	CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED(Chat.O2OMessage.TABLE_NAME, "/limit/#", 6);

	private final String tableName;
	private final String path;
	private final int code;

	MessageUri(String tableName, String pathSuffix, int code)
	{
		this.tableName = tableName;
		this.path = tableName + pathSuffix;
		this.code = code;
	}

	/**
	 * The constant registered under the given code, or null for NO_MATCH and unknown codes.
	 */
	public static MessageUri fromCode(int code)
	{
		for (MessageUri messageUri : MessageUri.values())
		{
			if (messageUri.code == code)
			{
				return messageUri;
			}
		}
		return null;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	public String getPath()
	{
		return this.path;
	}

	public int getCode()
	{
		return this.code;
	}
}
