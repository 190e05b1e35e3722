package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;

import app.chat.requests.ExpertNetworkManager;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Steps of the picture screens and of sending a picture in a chat room; kind picks the step.
 * Kinds 1 and 8 read the picture that the message already holds into bitmaps[0]; when one is
 * found the fetch step is canceled. Kind 3 shows and sends a picture message. The fetch step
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
                AsynchronousOperation.finish((AsynchronousOperation) hook.a());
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
