package com.dorvano.persistence;

import android.graphics.Bitmap;

/**
 * A picture imported from the gallery, as PhotoGallery hands it to a completion.
 */
public final class ImportedPicture
{
	private final Bitmap bitmap;

	public ImportedPicture(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return this.bitmap;
	}
}
