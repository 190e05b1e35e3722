package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF attributes of an image file or stream.
 */
public final class ExifReader
{
	private final ExifInterface exif;

	public ExifReader(String path) throws IOException
	{
		this.exif = new ExifInterface(path);
	}

	public ExifReader(InputStream stream) throws IOException
	{
		this.exif = new ExifInterface(stream);
	}

	/**
	 * The attribute's number, or defaultValue when it is missing or not a number.
	 */
	public int getIntAttribute(int defaultValue, String tag)
	{
		return this.exif.getAttributeInt(tag, defaultValue);
	}

	public int getInt(int defaultValue, String tag)
	{
		return getIntAttribute(defaultValue, tag);
	}
}
