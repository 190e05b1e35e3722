package com.dorvano.data;

/**
 * One member to invite to a chat channel, or whose rights change: who (user or member id, or
 * e-mail), whether they are an admin and whether the invitation counts as accepted.
 */
public class ChannelInvite
{
	private boolean accepted;
	private boolean admin;
	/** Who: the callers name the invitee by user or member id, and the request sends it as "email". */
	private String email;

	public boolean isAccepted() {return this.accepted;}
	public void setAccepted(boolean accepted) {this.accepted = accepted;}

	public boolean isAdmin() {return this.admin;}
	public void setAdmin(boolean admin) {this.admin = admin;}

	public String getEmail() {return this.email;}
	public void setEmail(String email) {this.email = email;}

	public String getMemberId() {return this.email;}
	public void setMemberId(String memberId) {this.email = memberId;}

	public String getUserId() {return this.email;}
	public void setUserId(String userId) {this.email = userId;}
}
