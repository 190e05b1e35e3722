package com.dorvano.data;

import org.json.JSONObject;

/**
 * The server's report that chat room messages are waiting for the expert: the room that changed,
 * if any, and the number of unread messages over all rooms.
 */
public final class ExpertRecord
{
	private final ChatRoom room;
	private final int unreadCount;

	public ExpertRecord(ChatRoom room, int unreadCount)
	{
		this.room = room;
		this.unreadCount = unreadCount;
	}

	public static ExpertRecord fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		return new ExpertRecord(ChatRoom.fromJson(json.optJSONObject("room")), json.optInt("unread_messages", 0));
	}

	public ChatRoom getRoom() { return this.room; }
	public int getUnreadCount() { return this.unreadCount; }
}
