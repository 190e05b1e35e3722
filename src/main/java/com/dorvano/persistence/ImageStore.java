package com.dorvano.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.dispatch.Logger2;

import com.dorvano.roots.AppContext;
import com.google.android.gms.internal.measurement.t3_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stores PNG images in private directories grouped by domain.
 */
public abstract class ImageStore {

    /**
     * One lock object per domain string, never removed. The map is only touched inside the
     * class-synchronized getDomainLock, since HashMap is not thread-safe.
     */
    private static final Map<String, Object> domainLocks = new HashMap<>();

    /**
     * Name prefix of the image directories.
     */
    private static final String IMAGES_DIR = "Images";

    private static final String LOG_TAG = "ImagesStore";

    private static final String AUTHORITY;

    static {
        AppContext.ensureInitialized();
        AUTHORITY = "com.dorvano.client.providers.fileprovider";
    }

    /**
     * The format used when compressing image files.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * The quality used when compressing image files.
     */
    private static final int COMPRESS_QUALITY = 100;

    private static final String PNG_EXTENSION = ".png";

    /**
     * Returns the file of an image, creating the directory of its domain if needed.
     */
    public static File getImageFile(final Context context, final String imageId, final String domain) {

        String path = ImageStore.IMAGES_DIR + File.pathSeparator + domain;
        // getDir creates the directory when it is absent, so even a read has this filesystem side
        // effect.
        final File directory = context.getDir(path, Context.MODE_PRIVATE); // Returns (creating it if necessary) a new directory to put application-specific files

        path = imageId;
        // imageId is used as given, so callers pass the full file name.
        final File image = new File(directory, path);

        return image;
    }

    /**
     * Synchronized on the class, so two threads asking for a new domain get the same object. That
     * object guards all file access in the domain.
     */
    public static synchronized Object getDomainLock(final String domain) {

        return ImageStore.domainLocks.computeIfAbsent(domain, key -> new Object());
    }

    /**
     * Loads the bitmap data for an image file in a specific domain.
     *
     * @param context Application context.
     * @param imageId Unique image name.
     * @param domain Domain of the image.
     * @return {@code null} for failure, which could just mean the image file doesn't exist.
     */
    public static Bitmap loadBitmap(final Context context, final String imageId, final String domain) {

        final String name = t3_2.k(imageId, ImageStore.PNG_EXTENSION);
        final Object lock = ImageStore.getDomainLock(domain);
        synchronized (lock) {

            Bitmap bitmap = null;

            final File image = ImageStore.getImageFile(context, name, domain);
            // A missing file returns null without logging.
            if (image.exists()) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(image);
                }
                catch (final FileNotFoundException error) {

                    CharSequence[] sequences = new CharSequence[]{name, domain, com.jackfelle.jfkit.data.Error.getDebugMessageForError(error)};
                    Logger2.logFormatted(
                            ImageStore.LOG_TAG,
                            String.format(
                                    Locale.US,
                                    "Failed to open input stream for image named '%s' in domain '%s' for error '%s'.",
                                    sequences
                            )
                    );
                }
                if (stream != null) {

                    // decodeStream returns null for undecodable data. The stream is closed
                    // whatever it returns.
                    bitmap = BitmapFactory.decodeStream(stream);
                    try {
                        stream.close();
                    }
                    catch (final IOException error) {

                        final CharSequence sequence = com.jackfelle.jfkit.data.Error.getDebugMessageForError(error);
                        Logger2.logWarning(
                                ImageStore.LOG_TAG,
                                "Failed to close input stream for image named '" + name + "' in domain '" + domain
                                        + "' for error '" + sequence + "'."
                        );
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Copies an image file from one domain to another.
     *
     * @param context Application context.
     * @param imageId Unique image name.
     * @param domain Domain of the image.
     * @param destinationId Unique destination image name.
     * @param destinationDomain Domain of the destination.
     */
    public static void copyImage(final Context context, final String imageId, final String domain, final String destinationId, final String destinationDomain) {

        final Object domainLock = ImageStore.getDomainLock(domain);
        final Object destinationLock = ImageStore.getDomainLock(destinationDomain);
        // The two locks are always taken in the same order of domain names.
        final boolean sourceFirst = String.valueOf(domain).compareTo(String.valueOf(destinationDomain)) <= 0;
        synchronized (sourceFirst ? domainLock : destinationLock) {
            synchronized (sourceFirst ? destinationLock : domainLock) {
                // Monitors are reentrant, so taking the same two locks again here, and again
                // inside loadBitmap and saveBitmap, does not block this thread.
                synchronized (ImageStore.getDomainLock(domain)) {
                    synchronized (ImageStore.getDomainLock(destinationDomain)) {

                        final Bitmap bitmap = ImageStore.loadBitmap(context, imageId, domain);
                        if (bitmap != null) {
                            final File destination = ImageStore.getImageFile(context, t3_2.k(destinationId, ImageStore.PNG_EXTENSION), destinationDomain);
                            ImageStore.saveBitmap(context, null, destinationId, destinationDomain);
                            ImageStore.saveBitmap(context, bitmap, destinationId, destinationDomain);
                            if (!destination.exists()) {
                                return;
                            }
                        }
                    }
                }
                // The source file is then deleted, unless writing the copy failed.
                ImageStore.saveBitmap(context, null, imageId, domain);
            }
        }
    }

    /**
     * Returns the Uri for an image file.
     */
    public static Uri getFileUri(final Context context, final File image) {

        return FileProvider.getUriForFile(context, ImageStore.AUTHORITY, image);
    }

    /**
     * Returns a file for storing a temporary picture.
     */
    public static File createTempPictureFile(final Context context) {

        final File result;
        try {
            // A null suffix gives ".tmp". If getExternalFilesDir returns null because storage is
            // unavailable, the system temp directory is used.
            result = File.createTempFile("Picture-", null, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        }
        catch (final IOException error) {
            Logger2.logFormatted(ImageStore.LOG_TAG, "Failed to create new temporary picture file. [basename = 'null'; extension = 'null']");
            // Callers must handle a null file.
            return null;
        }
        return result;
    }

    /**
     * Saves bitmap data for an image file in a specific domain.
     *
     * @param context Application context.
     * @param bitmap Data to write.
     * @param imageId Unique image name.
     * @param domain Domain of the image.
     */
    public static void saveBitmap(final Context context, final Bitmap bitmap, final String imageId, final String domain) {

        final String name = t3_2.k(imageId, ImageStore.PNG_EXTENSION);
        // A null bitmap means delete. The file is removed if present, and a failed delete is only
        // logged.
        if (bitmap == null) {

            final Object lock = ImageStore.getDomainLock(domain);
            synchronized (lock) {
                final File image = ImageStore.getImageFile(context, name, domain);
                if (image.exists()) {
                    final boolean result = image.delete();
                    if (!result) {

                        final CharSequence[] sequences = new CharSequence[]{name, domain};
                        Logger2.logWarning(
                                ImageStore.LOG_TAG,
                                String.format(
                                        Locale.US,
                                        "Failed to delete image named '%s' in domain '%s'.",
                                        sequences
                                )
                        );
                    }
                }
            }
        }
        else {

            final Object lock = ImageStore.getDomainLock(domain);
            synchronized (lock) {
                final File image = ImageStore.getImageFile(context, name, domain);
                FileOutputStream stream = null;
                try {
                    // FileOutputStream truncates an existing file, so a save overwrites the
                    // previous image.
                    stream = new FileOutputStream(image);
                }
                catch (final FileNotFoundException error) {

                    final CharSequence sequence = com.jackfelle.jfkit.data.Error.getDebugMessageForError(error);
                    final CharSequence[] sequences = new CharSequence[]{name, domain, sequence};
                    Logger2.logFormatted(
                            ImageStore.LOG_TAG,
                            String.format(
                                    Locale.US,
                                    "Failed to open output stream for image named '%s' in domain '%s' for error '%s'.",
                                    sequences
                            )
                    );
                }
                if (stream != null) {

                    // PNG is lossless, so compress ignores the quality value of 100.
                    if (!bitmap.compress(ImageStore.COMPRESS_FORMAT, ImageStore.COMPRESS_QUALITY, stream)) {
                        image.delete();
                    }
                    try {
                        stream.close();
                    }
                    catch (final IOException error) {

                        final CharSequence sequence = com.jackfelle.jfkit.data.Error.getDebugMessageForError(error);
                        Logger2.logWarning(
                                ImageStore.LOG_TAG,
                                "Failed to close output stream for image named '" + name + "' in domain '" + domain
                                        + "' for error '" + sequence + "'."
                        );
                    }
                }
            }
        }
    }
}
