package com.dorvano.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import utils.BackgroundExecutor;

/**
 * Picks a photo from the device gallery and imports it into memory, bounded to the requested size.
 */
public final class PhotoGalleryManager {

    private static final PhotoGalleryManager sharedInstance = new PhotoGalleryManager();

    public static PhotoGalleryManager sharedInstance() {
        return sharedInstance;
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The import runs off the calling thread; the completion is called from there too.
     */
    public void onActivityResult(Context context, int resultCode, Intent data, ImportParameters parameters,
            MemoryImportCompletion completion) {
        Uri uri = (data != null) ? data.getData() : null;
        if (resultCode != Activity.RESULT_OK || uri == null) {
            completion.block.execute(false, null, new IllegalStateException("No photo was picked."));
            return;
        }
        Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(() -> {
            try {
                Bitmap photo = parameters.shouldResizeIfNeeded
                        ? decodeBounded(appContext, uri, parameters.maxWidth, parameters.maxHeight)
                        : decode(appContext, uri);
                if (photo == null) {
                    throw new IOException("Failed to decode the picked photo.");
                }
                if (parameters.shouldResizeIfNeeded) {
                    photo = resize(photo, parameters.maxWidth, parameters.maxHeight);
                }
                completion.block.execute(true, new MemoryImportResult(photo), null);
            } catch (IOException | RuntimeException e) {
                completion.block.execute(false, null, e);
            }
        });
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        return decode(context, uri, null);
    }

    private static Bitmap decodeBounded(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while ((maxWidth > 0 || maxHeight > 0)
                && (maxWidth <= 0 || options.outWidth / (options.inSampleSize * 2) >= maxWidth)
                && (maxHeight <= 0 || options.outHeight / (options.inSampleSize * 2) >= maxHeight)) {
            options.inSampleSize *= 2;
        }
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    private static Bitmap resize(Bitmap photo, int maxWidth, int maxHeight) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        if (scale >= 1f) {
            return photo;
        }
        return Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public static final class ImportParameters {
        private int maxWidth;
        private int maxHeight;
        private boolean shouldResizeIfNeeded;

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public void setShouldResizeIfNeeded(boolean shouldResizeIfNeeded) {
            this.shouldResizeIfNeeded = shouldResizeIfNeeded;
        }
    }

    public static final class MemoryImportResult {
        private final Bitmap photo;

        MemoryImportResult(Bitmap photo) {
            this.photo = photo;
        }

        public Bitmap getPhoto() {
            return photo;
        }
    }

    public interface MemoryImportBlock {
        void execute(boolean successful, MemoryImportResult result, Throwable error);
    }

    public static final class MemoryImportCompletion {
        final MemoryImportBlock block;

        public MemoryImportCompletion(MemoryImportBlock block) {
            this.block = block;
        }
    }
}
