/*
 * Drives the viewer's indicator through the main queue. Steps 1 and 2 post new blocks with steps 3
 * and 0. Step 0 calls setIndicatorVisible(true), and step 3, like any other unmatched step, calls
 * it with false.
 */
package app.chat.expert;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;

public final class ViewerStateBlock
        implements Blocks.Block {

    // Variables

    public final ImageViewerFragment viewer;
    public final int step;

    // Life Cycle

    public ViewerStateBlock(final ImageViewerFragment viewer, int step) {
        this.step = step;
        this.viewer = viewer;
    }

    // Blocks.Block

    @Override
    public final void b() {
        switch (this.step) {
        case 0:
            viewer.setIndicatorVisible(true);
            break;

        case 1:
            OperationQueue.getMainQueue().addOperation(new ViewerStateBlock(this.viewer, 3));
            break;

        case 2:
            OperationQueue.getMainQueue().addOperation(new ViewerStateBlock(this.viewer, 0));
            break;

        // Reached by step 3 and by any step above 2 or below 0.
        default:
            viewer.setIndicatorVisible(false);
            break;
        }
    }
}
