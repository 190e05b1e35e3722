/*
 * Hands a loaded picture to an ImageViewerFragment. With kind 0 it reads the shared one-slot
 * array, calls updateErrorVisibility with whether bitmaps[0] is non-null, then passes that bitmap
 * to setBitmap. Any other kind posts a kind 0 copy to the main queue.
 */
package app.chat.expert;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;

public final class BitmapLoadBlock
        implements Blocks.Block {

    // Variables

    public final ImageViewerFragment viewer;
    public final Bitmap[] bitmaps;
    public final int kind;

    // Life Cycle

    public BitmapLoadBlock(ImageViewerFragment viewer, Bitmap[] bitmaps, int kind) {
        this.kind = kind;
        this.viewer = viewer;
        this.bitmaps = bitmaps;
    }

    // Blocks.Block

    @Override
    public final void b() {
        switch (this.kind) {
        case 0:
            this.viewer.updateErrorVisibility(this.bitmaps[0] != null);
            this.viewer.setBitmap(this.bitmaps[0]);
            break;

        default:
            // The copy gets the same viewer and array, so it reads whatever the loaders stored in
            // slot 0.
            OperationQueue.getMainQueue().addOperation(new BitmapLoadBlock(this.viewer, this.bitmaps, 0));
            break;
        }
    }
}
