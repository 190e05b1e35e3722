package util;

import com.dorvano.utilities.Files;

import java.io.File;

/**
 * Reading and removing the image files that an earlier app version kept in its own directories.
 */
public final class BitmapLoader
{
	/**
	 * The whole file, or null (logged) when it can't be read.
	 */
	public static byte[] readBytes(File file)
	{
		return Files.readFile(file, null);
	}

	/**
	 * Deletes the directory with everything below it. Returns whether it is gone.
	 */
	public static boolean deleteDirectory(File directory)
	{
		File[] children = directory.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
				{
					deleteDirectory(child);
				}
				else
				{
					child.delete();
				}
			}
		}
		return directory.delete() || !directory.exists();
	}

	private BitmapLoader()
	{
	}
}
