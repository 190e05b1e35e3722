package com.dorvano.data;

import android.graphics.Bitmap;

/**
 * The expert who last answered a customer's chat, as the chat list shows him.
 */
public class OperatorInfo
{
	private String email;
	private String firstName;
	private String lastName;
	private String operatorId;
	private Bitmap image;

	public String getEmail() { return this.email; }
	public void setEmail(String email) { this.email = email; }

	public String getFirstName() { return this.firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return this.lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	public String getOperatorId() { return this.operatorId; }
	public void setOperatorId(String operatorId) { this.operatorId = operatorId; }

	/**
	 * The expert's picture once it has been loaded, else null.
	 */
	public Bitmap getImage() { return this.image; }
	public void setImage(Bitmap image) { this.image = image; }
}
