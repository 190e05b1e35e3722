package com.dorvano.persistence;

/**
 * How a picked picture is imported (PhotoGallery.handleImagePicked): the sources offered, and
 * whether it is resized to a size and turned upright from its EXIF orientation, which it always
 * is.
 */
public final class ImagePickerOptions
{
	/** Side of the default size, in pixels. */
	private static final int DEFAULT_SIZE = 1024;
	/** JPEG quality of the default, in percent. */
	private static final int DEFAULT_QUALITY = 80;

	private boolean cameraEnabled;
	private boolean galleryEnabled;
	private boolean documentsEnabled;
	private int width;
	private int height;
	private int quality = 100;

	public void enableCamera() { this.cameraEnabled = true; }
	public void enableGallery() { this.galleryEnabled = true; }
	public void enableDocuments() { this.documentsEnabled = true; }

	/**
	 * The camera and the gallery.
	 */
	public void setDefaultSource()
	{
		enableCamera();
		enableGallery();
	}

	public void setDefaultQuality() { this.quality = DEFAULT_QUALITY; }

	public void setDefaultSize()
	{
		this.width = DEFAULT_SIZE;
		this.height = DEFAULT_SIZE;
	}

	public boolean isCameraEnabled() { return this.cameraEnabled; }
	public boolean isGalleryEnabled() { return this.galleryEnabled; }
	public boolean isDocumentsEnabled() { return this.documentsEnabled; }
	public int getWidth() { return this.width; }
	public int getHeight() { return this.height; }
	public int getQuality() { return this.quality; }

	/**
	 * Whether the picture is resized, which it is once a size is set.
	 */
	public boolean isCropEnabled() { return (this.width > 0) && (this.height > 0); }

	public boolean isRotationEnabled() { return true; }
}
