package com.dorvano.data;

import android.graphics.Bitmap;

/**
 * Reply of the server to an uploaded chat image: the identifier it gave the message and the
 * thumbnail it sent back, if any.
 */
public final class ConnectionHost
{
	private final String identifier;
	private final Bitmap image;

	public ConnectionHost(String identifier, Bitmap image)
	{
		this.identifier = identifier;
		this.image = image;
	}

	public String getIdentifier() {return this.identifier;}
	public Bitmap getImage() {return this.image;}
}
