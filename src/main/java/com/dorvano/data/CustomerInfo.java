package com.dorvano.data;

/**
 * The customer of a chat: the sticky code that identifies him across sessions, and his name.
 */
public final class CustomerInfo
{
	private String stickyCode;
	private String firstName;
	private String lastName;

	public String getStickyCode() { return this.stickyCode; }
	public void setStickyCode(String stickyCode) { this.stickyCode = stickyCode; }

	public String getFirstName() { return this.firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return this.lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	/**
	 * First and last name joined by a space, leaving out a missing one; null when both are.
	 */
	public String getFullName()
	{
		if (this.firstName == null) { return this.lastName; }
		return (this.lastName == null) ? this.firstName : (this.firstName + " " + this.lastName);
	}
}
