package com.dorvano.client.layout.fragments.expert;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.chat.requests.ExpertNetworkManager;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.ChatPhotoBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PhotoGallery;
import com.dorvano.persistence.ResultCallback;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import exif.ExifReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Steps of the picture screens and of sending a picture in a chat room; kind picks the step.
 * Kinds 1 and 8 read the picture that the message already holds into bitmaps[0]; when one is
 * found the fetch step is canceled. Kind 3 shows and sends a picture message. Kinds 5, 6 and 7
 * load a photo picked from the gallery, read its orientation and hand it to the ResultCallback. The fetch step
 * (built with the hook) ends its asynchronous operation once the picture has been read.
 */
public final class ImageLoadBlock implements Blocks.Block {
    private static final int KIND_FETCH = -1;

    public final int kind;
    private final Object[] values;

    public ImageLoadBlock(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.values = new Object[] {first, second, third, fourth, fifth, sixth};
    }

    /**
     * The fetch step: hook holds its own operation, which ends when the picture has been read.
     */
    public ImageLoadBlock(Hook hook, Operation[] fetchOperation, Object message, LogTagSupplier logTag, Bitmap[] bitmaps, Object activity) {
        this.kind = KIND_FETCH;
        this.values = new Object[] {hook, fetchOperation, message, logTag, bitmaps, activity};
    }

    private static Bitmap readPicture(Object message, LogTagSupplier logTag) {
        try {
            if (message instanceof ChatRoomMessage) {
                return ((ChatRoomMessage) message).getImage();
            }
            if (message instanceof ChatMessage) {
                Image image = ((ChatMessage) message).getImage();
                return image == null ? null : image.getImage();
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            Logger2.logError(logTag, "Failed to load picture.");
        }
        return null;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case KIND_FETCH: {
                Hook hook = (Hook) this.values[0];
                Bitmap[] bitmaps = (Bitmap[]) this.values[4];
                if (bitmaps[0] == null) {
                    bitmaps[0] = readPicture(this.values[2], (LogTagSupplier) this.values[3]);
                }
                Expert expert = ExpertCoreManager.getInstance().getExpert();
                if (bitmaps[0] == null && this.values[2] instanceof ChatMessage && expert != null) {
                    // A channel picture not on the device comes from the server
                    // (messages/channelphoto), as the image editor fetches it.
                    ChatMessage message = (ChatMessage) this.values[2];
                    Blocks.Completion<Image> completion = new Blocks.Completion<>(image -> bitmaps[0] = image.getImage(),
                            error -> Logger2.logError((LogTagSupplier) this.values[3], "Failed to download picture."),
                            () -> AsynchronousOperation.finish((AsynchronousOperation) hook.get()));
                    ((ExpertNetworkManager) ExpertCoreManager.getInstance().getNetworkManager()).getExecutor().execute(
                            new ChatPhotoBlock(expert.userName, expert.webToken, message.getRoomID(), message.getMessageID(), completion, 4),
                            new ResponseHandler(1, completion));
                    return;
                }
                AsynchronousOperation.finish((AsynchronousOperation) hook.get());
                return;
            }
            case 3: {
                final ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) this.values[0];
                final ChatMessage2 message = (ChatMessage2) this.values[3];
                final String expertEmail = (String) this.values[4];
                final String expertWebToken = (String) this.values[5];
                OperationQueue.getMainQueue().addOperation(() -> {
                    fragment.addTemporaryMessage(message);
                    Blocks.Completion completion = new Blocks.Completion<>(
                            new ChannelResultCallback(fragment, message, 2),
                            new ChannelResultCallback(fragment, message, 3)
                    );
                    ((ExpertNetworkManager) ExpertCoreManager.getInstance().getNetworkManager()).sendChatRoomMessage(expertEmail, expertWebToken, message, completion);
                });
                return;
            }
            case 5: {
                // PhotoGallery, first step: (start, logTag, bitmaps, resolver, uri, finished).
                // A picture that can't be read ends the import: later steps see finished.
                final long[] start = (long[]) this.values[0];
                final LogTagSupplier logTag = (LogTagSupplier) this.values[1];
                final Bitmap[] bitmaps = (Bitmap[]) this.values[2];
                final boolean[] finished = (boolean[]) this.values[5];
                start[0] = System.currentTimeMillis();
                Logger2.logDetail(logTag, "Loading photo imported from the MediaStore.");
                try (InputStream stream = ((ContentResolver) this.values[3]).openInputStream((Uri) this.values[4])) {
                    bitmaps[0] = BitmapFactory.decodeStream(stream);
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    bitmaps[0] = null;
                }
                if (bitmaps[0] == null) {
                    Logger2.logError(logTag, "Failed to load photo imported from the MediaStore.");
                    finished[0] = true;
                }
                return;
            }
            case 6: {
                // PhotoGallery, second step: (gallery, finished, logTag, rotation, resolver, uri).
                final PhotoGallery gallery = (PhotoGallery) this.values[0];
                final boolean[] finished = (boolean[]) this.values[1];
                final int[] rotation = (int[]) this.values[3];
                if (finished[0]) {
                    return;
                }
                try (InputStream stream = ((ContentResolver) this.values[4]).openInputStream((Uri) this.values[5])) {
                    rotation[0] = gallery.getRotationDegrees(new ExifReader(stream));
                } catch (IOException | RuntimeException e) {
                    Logger2.logError((LogTagSupplier) this.values[2], "Failed to read the orientation of the imported photo.");
                }
                return;
            }
            case 7: {
                // PhotoGallery, last step: (start, logTag, finished, callback, bitmaps, rotation).
                final long[] start = (long[]) this.values[0];
                final LogTagSupplier logTag = (LogTagSupplier) this.values[1];
                final boolean[] finished = (boolean[]) this.values[2];
                final ResultCallback callback = (ResultCallback) this.values[3];
                final Bitmap[] bitmaps = (Bitmap[]) this.values[4];
                finished[0] = true;
                if (bitmaps[0] == null) {
                    callback.onError(new com.jackfelle.jfkit.data.Error(0x7FFFFFFF, "PhotoGallery", null, null), true);
                    return;
                }
                Logger2.logDetail(logTag, "Photo imported from the MediaStore. [duration = " + (System.currentTimeMillis() - start[0]) + " ms]");
                callback.onSuccess(bitmaps[0], true);
                return;
            }
            default: {
                // kind 1: (operations, bitmaps, activity, message, logTag, fetch operations);
                // kind 8: (operations, bitmaps, activity, message, logTag, fetch operations).
                Bitmap[] bitmaps = (Bitmap[]) this.values[1];
                Operation[] fetchOperation = (Operation[]) this.values[5];
                bitmaps[0] = readPicture(this.values[3], (LogTagSupplier) this.values[4]);
                if (bitmaps[0] != null && fetchOperation[0] != null) {
                    fetchOperation[0].cancel();
                }
            }
        }
    }
}
