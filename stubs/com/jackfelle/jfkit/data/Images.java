// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public final class Images
{
	private Images() {}

	/** The image scaled to fit in the size, keeping its aspect ratio; never scaled up. */
	public static Bitmap resizeImage(Bitmap image, Geometry.Size size) {
		return a(image, size, true);
	}

	/** Like resizeImage; filter smooths the scaled pixels. */
	public static Bitmap a(Bitmap image, Geometry.Size size, boolean filter) {
		if (image == null || size == null)
			return image;
		float scale = Math.min(size.width / image.getWidth(), size.height / image.getHeight());
		if (scale >= 1)
			return image;
		int width = Math.max(1, Math.round(image.getWidth() * scale));
		int height = Math.max(1, Math.round(image.getHeight() * scale));
		return Bitmap.createScaledBitmap(image, width, height, filter);
	}

	public static Bitmap rotateImage(Bitmap image, float degrees) {
		return b(image, degrees, true);
	}

	/** The image rotated clockwise by degrees (the same bitmap for a whole turn); filter smooths the pixels. */
	public static Bitmap b(Bitmap image, float degrees, boolean filter) {
		if (image == null || degrees % 360 == 0)
			return image;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, filter);
	}

	public static byte[] newJPEGRepresentationOfImage(Bitmap image, int quality) {
		if (image == null)
			return null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (!image.compress(Bitmap.CompressFormat.JPEG, quality, stream))
			return null;
		return stream.toByteArray();
	}
}
