package com.dorvano.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Error;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stores images as PNG files in one private app directory per domain, named key + ".png". Every
 * operation on a domain holds that domain's lock.
 */
public final class ImagesStore
{
    //
    // Interface (Static)
    //

    public static void copyImage(@NonNull Context context,
            @NonNull String fromKey, @NonNull String fromDomain,
            @NonNull String toKey, @NonNull String toDomain) throws Error
    {
        // Java monitors are reentrant, so from and to may be the same domain, as with the chat
        // syncer. The nested load and save can then take the same lock again. The two locks are
        // always taken in the order of the domain names, so opposite copies cannot deadlock.
        boolean fromFirst = fromDomain.compareTo(toDomain) <= 0;
        Object firstLock = getLockForDomain(fromFirst ? fromDomain : toDomain);
        Object secondLock = getLockForDomain(fromFirst ? toDomain : fromDomain);
        synchronized(firstLock)
        {
            synchronized(secondLock)
            {
                Bitmap image = loadImage(context, fromKey, fromDomain);
                if(image == null)
                {
                    // A missing or undecodable source copies nothing and throws nothing.
                    return;
                }
                saveImage(context, image, toKey, toDomain);
            }
        }
    }

    @Nullable
    public static Bitmap loadImage(@NonNull Context context, @NonNull String key, @NonNull String domain) throws Error
    {
        String fileName = key + FILE_EXTENSION;
        return loadImageWithFileName(context, fileName, domain);
    }

    public static void moveImage(@NonNull Context context,
            @NonNull String fromKey, @NonNull String fromDomain,
            @NonNull String toKey, @NonNull String toDomain) throws Error
    {
        boolean fromFirst = fromDomain.compareTo(toDomain) <= 0;
        Object firstLock = getLockForDomain(fromFirst ? fromDomain : toDomain);
        Object secondLock = getLockForDomain(fromFirst ? toDomain : fromDomain);
        synchronized(firstLock)
        {
            synchronized(secondLock)
            {
                // The source is deleted only after the copy has left a target file. If the source
                // is missing, both steps do nothing.
                copyImage(context, fromKey, fromDomain, toKey, toDomain);
                if(!getFileWithName(context, toKey + FILE_EXTENSION, toDomain).exists())
                {
                    return;
                }
                saveImage(context, null, fromKey, fromDomain);
            }
        }
    }

    // Passing a null image deletes the stored one.
    public static void saveImage(@NonNull Context context, @Nullable Bitmap image,
            @NonNull String key, @NonNull String domain) throws Error
    {
        String fileName = key + FILE_EXTENSION;
        if(image == null)
        {
            deleteImageWithFileName(context, fileName, domain);
            return;
        }

        saveImageWithFileName(context, image, fileName, domain);
    }

    //
    // Private Static Fields
    //

    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * Android ignores the quality value for PNG, which is lossless.
     */
    private static final int COMPRESS_QUALITY = 100;
    private static final String FILE_EXTENSION = ".png";
    private static final String IMAGES_DIR = "Images";
    private static Map<String, Object> _locks;

    //
    // Private Interface (Static)
    //

    @NonNull
    private static Map<String, Object> getLocks()
    {
        // Double-checked creation. getLockForDomain is itself synchronized on the class, so every
        // map access happens under that lock.
        if(_locks == null)
        {
            synchronized(ImagesStore.class)
            {
                if(_locks == null)
                {
                    _locks = new HashMap<>();
                }
            }
        }
        return _locks;
    }

    @NonNull
    private static synchronized Object getLockForDomain(@NonNull String domain)
    {
        Map<String, Object> locks = getLocks();
        // One lock per domain name. It is created on first use and kept for the life of the
        // process.
        Object lock = locks.get(domain);
        if(lock == null)
        {
            lock = new Object();
            locks.put(domain, lock);
        }
        return lock;
    }

    @Nullable
    private static Bitmap loadImageWithFileName(@NonNull Context context, @NonNull String fileName,
            @NonNull String domain)
    {
        synchronized(getLockForDomain(domain))
        {
            File file = getFileWithName(context, fileName, domain);
            if(!file.exists())
            {
                return null;
            }

            FileInputStream stream;
            try
            {
                stream = new FileInputStream(file);
            }
            catch(FileNotFoundException e)
            {
                String format = "Failed to open input stream for image named '%s' in domain '%s' " +
                        "for error '%s'.";
                Logger.logError(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain, Error.getDebugMessageForError(e)));
                return null;
            }

            // decodeStream returns null for data it cannot decode, so a corrupt file also yields
            // null.
            Bitmap result = BitmapFactory.decodeStream(stream);

            try
            {
                stream.close();
            }
            catch(IOException e)
            {
                String format = "Failed to close input stream for image named '%s' in " +
                        "domain '%s' for error '%s'.";
                Logger.logWarning(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain, Error.getDebugMessageForError(e)), e);
            }

            return result;
        }
    }

    private static void deleteImageWithFileName(@NonNull Context context, @NonNull String fileName,
            @NonNull String domain)
    {
        synchronized(getLockForDomain(domain))
        {
            File file = getFileWithName(context, fileName, domain);
            // A missing file counts as deleted. A failed delete is only logged.
            if(file.exists() && !file.delete())
            {
                String format = "Failed to delete image named '%s' in domain '%s'.";
                Logger.logWarning(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain));
            }
        }
    }

    @NonNull
    private static File getFileWithName(@NonNull Context context, @NonNull String fileName,
            @NonNull String domain)
    {
        // getDir creates the directory if needed. Its name joins IMAGES_DIR and the domain with
        // File.pathSeparator, for example "Images:chat", giving one flat directory per domain.
        File directory = context.getDir(IMAGES_DIR + File.pathSeparator + domain, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    private static void saveImageWithFileName(@NonNull Context context, @NonNull Bitmap image,
            @NonNull String fileName, @NonNull String domain)
    {
        synchronized(getLockForDomain(domain))
        {
            File file = getFileWithName(context, fileName, domain);
            FileOutputStream stream;
            try
            {
                stream = new FileOutputStream(file);
            }
            catch(FileNotFoundException e)
            {
                String format = "Failed to open output stream for image named '%s' in " +
                        "domain '%s' for error '%s'.";
                Logger.logError(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain, Error.getDebugMessageForError(e)));
                return;
            }
            boolean compressed = image.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, stream);

            try
            {
                stream.close();
            }
            catch(IOException e)
            {
                String format = "Failed to close output stream for image named '%s' in " +
                        "domain '%s' for error '%s'.";
                Logger.logWarning(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain, Error.getDebugMessageForError(e)), e);
            }

            if(!compressed)
            {
                String format = "Failed to write image named '%s' in domain '%s'.";
                Logger.logError(ImagesStore.class, String.format(Locale.US, format, fileName,
                        domain));
                file.delete();
            }
        }
    }
}
