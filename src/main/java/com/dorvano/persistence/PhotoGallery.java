/*
 * Turns an image-picker result into a bitmap by chaining block operations on the singleton's own
 * queue, and reports through a ResultCallback. handleImagePicked queues a step given the resolver,
 * URI and bitmap slot, then a step given the resolver, URI, rotation slot and this gallery.
 * Optional crop and rotate steps follow, then a final step holding the callback. The steps share
 * one-element arrays for the bitmap, rotation, start time and a finished flag, and each depends on
 * the one before. Failed preconditions report an Error at once instead.
 */
package com.dorvano.persistence;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvano.client.dependencies.webrtc.fragments.FragmentTask;
import com.dorvano.client.layout.fragments.expert.ImageLoadBlock;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import exif.ExifReader;

import java.util.ArrayList;

public final class PhotoGallery extends AudioComponent {

    private static PhotoGallery Instance;
    /**
     * Runs the steps queued by handleImagePicked.
     */
    private final OperationQueue queue;

    public PhotoGallery() {
        super();
        this.queue = OperationQueue.n(1, "PhotoGallery");
    }

    /**
     * Maps the EXIF Orientation tag to degrees: 3 gives 180, 6 gives 90 and 8 gives 270. 0, which
     * is undefined and also the default passed to getIntAttribute, logs a warning and gives 0. Any
     * other value, such as the mirrored ones, also gives 0.
     */
    public final int getRotationDegrees(ExifReader exifCursor) {
        switch (exifCursor.getIntAttribute(0, "Orientation")) {
            case 0:
                Logger2.warning(this, "Orientation attribute is undefined.");
                return 0;
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    public final void handleImagePicked(Context context, int resultCode, Intent data, ImagePickerOptions options, ResultCallback callback) {
        // -1 is Activity.RESULT_OK. Any other code, or a result without a data URI, ends in the
        // error at the bottom.
        if (resultCode == -1) {
            Uri uri = data.getData();
            if (uri != null) {
                ContentResolver contentResolver = context.getContentResolver();
                // Without a resolver no step is queued.
                if (contentResolver == null) {
                    Error error = new Error(0x7FFFFFFF, "PhotoGallery", null, null);
                    callback.onError(error, true);
                    return;
                }
                LogTagSupplier logTagSupplier = this.getLogTag();
                // One-element arrays give the queued blocks shared, writable slots. Each call
                // makes its own set, so separate picks don't share them.
                boolean[] finished = new boolean[]{false};
                int[] rotationDegrees = new int[]{0};
                Bitmap[] bitmap = new Bitmap[]{null};
                long[] start = new long[]{0};
                ArrayList<Operation> operations = new ArrayList<>(6);
                Blocks.Block sourceLoad = new ImageLoadBlock(start, logTagSupplier, bitmap, contentResolver, uri, finished, 5);
                BlockOperation sourceLoader = new BlockOperation(sourceLoad);
                operations.add(sourceLoader);
                Blocks.Block rotationReader = new ImageLoadBlock(this, finished, logTagSupplier, rotationDegrees, contentResolver, uri, 6);
                BlockOperation rotationLoader = new BlockOperation(rotationReader);
                operations.add(rotationLoader);
                // When enabled, crop comes before rotation.
                if (options.isCropEnabled()) {
                    Blocks.Block cropBlock = new FragmentTask(this, finished, logTagSupplier, options, bitmap, 8);
                    BlockOperation cropper = new BlockOperation(cropBlock);
                    operations.add(cropper);
                }

                if (options.isRotationEnabled()) {
                    Blocks.Block rotator = new FragmentTask(this, finished, logTagSupplier, bitmap, rotationDegrees, 9);
                    BlockOperation rotation = new BlockOperation(rotator);
                    operations.add(rotation);
                }

                // The final step is always added, so every chain ends with the block holding
                // callback.
                Blocks.Block endTask = new ImageLoadBlock(start, logTagSupplier, finished, callback, bitmap, rotationDegrees, 7);
                BlockOperation end = new BlockOperation(endTask);
                operations.add(end);
                int n = 1;
                // Makes each operation depend on the previous one. For example, with both options
                // on the order is load, rotation read, crop, rotate, end.
                for (; n < operations.size(); ++n) {
                    operations.get(n).addDependency(operations.get(n - 1));
                }

                // Returns right after queuing; the outcome arrives through callback.
                queue.addOperations(operations, false);
                return;

            }
        }

        Error error = new Error(0x7FFFFFFF, "PhotoGallery", null, null);
        callback.onError(error, true);
    }

    public static PhotoGallery getInstance() {
        if (PhotoGallery.Instance == null) {
            Class<PhotoGallery> cls = PhotoGallery.class;
            synchronized (cls) {
                // Checked again under the class lock, so two threads that both passed the first
                // check create only one instance.
                if (PhotoGallery.Instance == null) {
                    PhotoGallery.Instance = new PhotoGallery();
                }
            }
        }

        return PhotoGallery.Instance;
    }

    @Override
    public final String getComponentName() {
        return "PhotoGallery";
    }
}
