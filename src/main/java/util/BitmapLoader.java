package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvano.utilities.Files;
import com.jackfelle.jfkit.data.Blocks;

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
	 * The decoded image of the file, or null after handing the failure to the block.
	 */
	public static Bitmap load(File file, Blocks.BlockWithObject<Throwable> failure)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null && failure != null)
		{
			failure.a_5(new java.io.IOException("Failed to decode image file " + file.getPath()));
		}
		return bitmap;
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
