/*
 * Loads colors, dimensions, drawables, fonts and raw-resource bitmaps and text through Android
 * Resources, and caches each result in a static SparseArray keyed by resource ID, with one array
 * per kind. Every public getter takes the same path: it returns null for ID 0, locks that kind's
 * cache and returns a live cached value if there is one. Otherwise it loads the resource, stores
 * the result on success and removes the entry on failure, so a later call tries again. Load
 * failures are logged as warnings and come back as null, not as exceptions.
 */
package com.dorvano.client.application;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.content.res.ResourcesCompat;

import com.dorvano.client.R;
import com.dorvano.roots.AppObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Locale;

import static com.dorvano.logs.Logger.logWarning;
import static com.jackfelle.jfkit.data.Strings.isNullOrEmptyString;
import static com.jackfelle.jfkit.utilities.Utilities.unwrapObject;
import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class AppResources
	extends AppObject {
	//------------------------------------------------------------------
	private static final SparseArray<SoftReference<Integer>> COLORS = new SparseArray<>();

	private static final SparseArray<SoftReference<Float>> DIMENSIONS = new SparseArray<>();

	/**
	 * Drawables, fonts, images and strings are held by WeakReference, so an entry stays usable
	 * only while some caller still holds the object strongly; after that, a lookup loads it again.
	 */
	private static final SparseArray<WeakReference<Drawable>> DRAWABLES = new SparseArray<>();

	private static final SparseArray<WeakReference<Typeface>> FONTS = new SparseArray<>();

	private static final SparseArray<WeakReference<Bitmap>> RAW_IMAGES = new SparseArray<>();

	private static final SparseArray<WeakReference<String>> RAW_STRINGS = new SparseArray<>();

	// Value returned by readInputStream at end of stream or on read error.
	private static final int IO_FAILURE = -1;

	//------------------------------------------------------------------
	//--------------------------------------------------
	@Nullable
	public static Integer getColor(Context context, @ColorRes int resourceID) {
		if (0 == resourceID) return null;

		// The lock covers the load as well as the lookup, so concurrent callers asking for the
		// same color load it once, and callers asking for any colors take turns.
		synchronized (COLORS) {
			Integer color = unwrapObject(COLORS.get(resourceID));

			if (null != color) return color;

			Resources resources = context.getResources();

			if (null != resources) {
				try {
					// The int result is boxed here; color stays null only when resources is null
					// or the lookup threw.
					color = ResourcesCompat.getColor(resources, resourceID, null);
				}
				catch (Resources.NotFoundException ex) {
					logWarning(AppResources.class, String.format(Locale.US, "Failed to get color from resources. [id = '%s']", resourceID), ex);
				}
			}

			if (null == color) {
				// The entry is removed instead of stored as null, so failed IDs never occupy the
				// cache and the next call retries the load.
				COLORS.remove(resourceID);
			}
			else {
				COLORS.put(resourceID, new SoftReference<>(color));
			}

			return color;
		}
	}

	@Nullable
	public static Float getDimension(Context context, @DimenRes int resourceID) {
		if (0 == resourceID) return null;

		synchronized (DIMENSIONS) {
			Float dimension = unwrapObject(DIMENSIONS.get(resourceID));

			if (null != dimension) return dimension;

			Resources resources = context.getResources();

			if (null != resources) {
				try {
					// Resources.getDimension returns a pixel value for the current display
					// metrics, and the cache keeps the value computed for the first Context that
					// asked, even across later calls with other Contexts.
					dimension = resources.getDimension(resourceID);
				}
				catch (Resources.NotFoundException ex) {
					logWarning(AppResources.class,
							   String.format(Locale.US, "Failed to get dimension from resources. [id = '%s']", resourceID), ex
					);
				}
			}

			if (null == dimension) {
				DIMENSIONS.remove(resourceID);
			}
			else {
				DIMENSIONS.put(resourceID, new SoftReference<>(dimension));
			}

			return dimension;
		}
	}

	@Nullable
	public static Drawable getDrawable(Context context, @DrawableRes int resourceID) {
		// This overload goes through the cache, so callers share one Drawable instance while it is
		// still strongly held somewhere.
		return getDrawable(context, resourceID, false);
	}

	@Nullable
	public static Drawable getDrawable(Context context, @DrawableRes int resourceID, boolean ignoreCache) {
		if (0 == resourceID) return null;

		// With ignoreCache set, a new Drawable is loaded and the cache is neither read nor
		// updated.
		if (ignoreCache) {
			return getDrawable(context.getResources(), resourceID);
		}

		synchronized (DRAWABLES) {
			Drawable drawable = unwrapObject(DRAWABLES.get(resourceID));

			if (null != drawable) return drawable;

			drawable = getDrawable(context.getResources(), resourceID);

			if (null == drawable) {
				DRAWABLES.remove(resourceID);
			}
			else {
				DRAWABLES.put(resourceID, new WeakReference<>(drawable));
			}

			return drawable;
		}
	}

	@Nullable
	public static Typeface getFont(Context context, @FontRes int resourceID) {
		if (0 == resourceID) return null;

		synchronized (FONTS) {
			Typeface font = unwrapObject(FONTS.get(resourceID));

			if (null != font) return font;

			Resources resources = context.getResources();

			// The null check only gates the call; ResourcesCompat.getFont itself takes the Context
			// and may return null, which leaves the font uncached.
			if (null != resources) {
				try {
					font = ResourcesCompat.getFont(context, resourceID);
				}
				catch (Resources.NotFoundException ex) {
					logWarning(AppResources.class,
							   String.format(Locale.US, "Failed to get font from resources. [id = '%s']", resourceID), ex
					);
				}
			}

			if (null == font) {
				FONTS.remove(resourceID);
			}
			else {
				FONTS.put(resourceID, new WeakReference<>(font));
			}

			return font;
		}
	}

	//--------------------------------------------------
	@Nullable
	public static Bitmap getRawImage(Context context, @RawRes int resourceID) {
		if (0 == resourceID) return null;

		synchronized (RAW_IMAGES) {
			Bitmap image = unwrapObject(RAW_IMAGES.get(resourceID));

			if (null != image) return image;

			// A missing resource gives a null stream, so decoding is skipped and image stays null.
			InputStream stream = openInputStreamFromRawResource(context.getResources(), resourceID);

			if (null != stream) {
				image = BitmapFactory.decodeStream(stream);
				closeInputStream(stream);
			}

			if (null == image) {
				RAW_IMAGES.remove(resourceID);
			}
			else {
				RAW_IMAGES.put(resourceID, new WeakReference<>(image));
			}

			return image;
		}
	}

	@Nullable
	public static Bitmap getRawImage(Context context, String resourceName) {
		// A null, empty or unknown name resolves to ID 0, which the ID overload answers with null.
		int resourceID = getRawResourceID(context, resourceName);
		return getRawImage(context, resourceID);
	}

	//--------------------------------------------------
	@Nullable
	public static String getRawString(Context context, @RawRes int resourceID) {
		if (0 == resourceID) return null;

		synchronized (RAW_STRINGS) {
			String string = unwrapObject(RAW_STRINGS.get(resourceID));

			if (null != string) return string;

			InputStream stream = openInputStreamFromRawResource(context.getResources(), resourceID);

			if (null != stream) {
				string = readInputStreamAsUTF8String(stream);
				closeInputStream(stream);
			}

			if (null == string) {
				RAW_STRINGS.remove(resourceID);
			}
			else {
				RAW_STRINGS.put(resourceID, new WeakReference<>(string));
			}

			return string;
		}
	}

	@Nullable
	public static String getRawString(Context context, String resourceName) {
		int resourceID = getRawResourceID(context, resourceName);
		return getRawString(context, resourceID);
	}

	//------------------------------------------------------------------
	//--------------------------------------------------
	private static void closeInputStream(InputStream stream) {
		try {
			stream.close();
		}
		catch (IOException ex) {
			logWarning(AppResources.class, "Failed to close input stream.", ex);
		}
	}

	private static void closeOutputStream(OutputStream stream) {
		try {
			stream.close();
		}
		catch (IOException ex) {
			logWarning(AppResources.class, "Failed to close output stream.", ex);
		}
	}

	/**
	 * Returns null when the charset name is unsupported; getRawString treats that null as a failed
	 * load and caches nothing.
	 */
	private static String convertByteArrayOutputStreamToString(ByteArrayOutputStream stream, Charset charset) {
		try {
			return stream.toString(charset.name());
		}
		catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	//--------------------------------------------------
	@Nullable
	private static Drawable getDrawable(Resources resources, @DrawableRes int resourceID) {
		if (null == resources) return null;

		try {
			return ResourcesCompat.getDrawable(resources, resourceID, null);
		}
		catch (Resources.NotFoundException ex) {
			logWarning(AppResources.class,
					   String.format(Locale.US, "Failed to get drawable from resources. [id = '%s']", resourceID), ex
			);
		}

		return null;
	}

	private static int getRawResourceID(Context context, String resourceName) {
		if (isNullOrEmptyString(resourceName)) return 0;

		Resources resources = context.getResources();
		if (null == resources) return 0;

		// Looks the name up in the app's own package under the resource type given by R.raw's
		// simple class name, "raw"; for example "intro" resolves to raw/intro, and getIdentifier
		// returns 0 when no such resource exists.
		return resources.getIdentifier(resourceName, R.raw.class.getSimpleName(), context.getPackageName());
	}

	private static InputStream openInputStreamFromRawResource(Resources resources, @RawRes int resourceID) {
		if (null == resources) return null;

		try {
			// The caller owns the returned stream and must close it, as both raw getters do
			// through closeInputStream.
			return resources.openRawResource(resourceID);
		}
		catch (Resources.NotFoundException ex) {
			logWarning(AppResources.class,
					   String.format(Locale.US, "Failed to get raw file from resources. [id = '%s']", resourceID), ex
			);
		}

		return null;
	}

	private static int readInputStream(InputStream stream, byte[] buffer) {
		try {
			// InputStream.read also returns -1 at end of stream, the same value as IO_FAILURE, so
			// callers cannot tell the two apart.
			return stream.read(buffer);
		}
		catch (IOException ex) {
			return IO_FAILURE;
		}
	}

	//--------------------------------------------------
	private static String readInputStreamAsUTF8String(InputStream stream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytes;

		do {
			// Reads in chunks of up to 1024 bytes until readInputStream returns IO_FAILURE; for
			// example, reads of 1024, 1024 and 452 bytes followed by -1 build a 2500-byte buffer.
			bytes = readInputStream(stream, buffer);

			// Because an I/O error ends the loop the same way, the bytes gathered before the error
			// are still decoded and returned.
			if (IO_FAILURE == bytes) break;

			output.write(buffer, 0, bytes);
		} while (true);

		String string = convertByteArrayOutputStreamToString(output, UTF_8);
		closeOutputStream(output);

		return string;
	}
}

/* End of file */
