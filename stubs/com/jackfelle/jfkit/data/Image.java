// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import android.graphics.Bitmap;

/** An image loaded on first use by its loader, with an optional thumbnail loader. */
public class Image
{
	public interface ImageLoader
	{
		Bitmap h();
	}

	private final ImageLoader imageLoader;
	private final ImageLoader thumbnailLoader;
	private Bitmap image;
	private Bitmap thumbnail;
	private boolean imageLoaded;
	private boolean thumbnailLoaded;

	public Image(ImageLoader imageLoader, ImageLoader thumbnailLoader) {
		this.imageLoader = imageLoader;
		this.thumbnailLoader = thumbnailLoader;
	}

	public ImageLoader getImageLoader() {
		return this.imageLoader;
	}

	public synchronized Bitmap getImage() {
		if (!this.imageLoaded) {
			this.image = (this.imageLoader == null) ? null : this.imageLoader.h();
			this.imageLoaded = true;
		}
		return this.image;
	}

	/** The thumbnail; the image itself when there is no thumbnail loader. */
	public synchronized Bitmap getThumbnail() {
		if (this.thumbnailLoader == null)
			return getImage();
		if (!this.thumbnailLoaded) {
			this.thumbnail = this.thumbnailLoader.h();
			this.thumbnailLoaded = true;
		}
		return this.thumbnail;
	}
}
