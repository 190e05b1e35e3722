package com.dorvano.data;

/**
 * A chat room message received from the server, with the name of the company it came through and
 * whether it arrives without an alert (the customer's chat board is open, or the company asked for
 * none). The managers read the same two values under their own names.
 */
public final class ChatRoomMessage2
{
	private final ChatMessage2 chatMessage;
	private final String companyName;
	private final boolean quiet;

	public ChatRoomMessage2(ChatMessage2 chatMessage, String companyName, boolean quiet)
	{
		this.chatMessage = chatMessage;
		this.companyName = companyName;
		this.quiet = quiet;
	}

	public ChatMessage2 getChatMessage()
	{
		return this.chatMessage;
	}

	public ChatRoomMessage getData()
	{
		return this.chatMessage;
	}

	public String getName()
	{
		return this.companyName;
	}

	public String getCallId()
	{
		return this.companyName;
	}

	public String getUrlRef()
	{
		return this.companyName;
	}

	public boolean isBoardOpen()
	{
		return this.quiet;
	}

	public boolean isImportant()
	{
		return this.quiet;
	}
}
