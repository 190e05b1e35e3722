package com.dorvano.data;

/**
 * Counts of the expert's chat rooms that wait for them: unread messages and users who wrote.
 */
public class ChatRoomStatus
{
	private int numMessages;
	private int numUsers;

	public void setNumMessages(int numMessages) {this.numMessages = numMessages;}

	public int getNumUsers() {return this.numUsers;}
	public void setNumUsers(int numUsers) {this.numUsers = numUsers;}
}
