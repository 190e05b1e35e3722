package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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
	private String initials;

	public String getEmail() { return this.email; }
	public void setEmail(String email) { this.email = email; }

	public String getFirstName() { return this.firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return this.lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	public String getOperatorId() { return this.operatorId; }
	public void setOperatorId(String operatorId) { this.operatorId = operatorId; }

	public void setInitials(String initials) { this.initials = initials; }

	/**
	 * The initials the server sent, else the first letters of the first and last names, upper
	 * case; empty without names.
	 */
	public String getInitials() {
		if (this.initials != null && !this.initials.isEmpty()) return this.initials;
		StringBuilder initials = new StringBuilder();
		if (this.firstName != null && !this.firstName.isEmpty()) initials.append(this.firstName.charAt(0));
		if (this.lastName != null && !this.lastName.isEmpty()) initials.append(this.lastName.charAt(0));
		return initials.toString().toUpperCase();
	}

	/**
	 * The expert's picture once it has been loaded, else null.
	 */
	public Bitmap getImage() { return this.image; }
	public void setImage(Bitmap image) { this.image = image; }

	/**
	 * The picture as the server sends it, Base64-encoded; null, or data that isn't a picture,
	 * leaves none.
	 */
	public void setImage(String base64) {
		if (base64 == null) {
			this.image = null;
			return;
		}
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			this.image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			this.image = null;
		}
	}
}
