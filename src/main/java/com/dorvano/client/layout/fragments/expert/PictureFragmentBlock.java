package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Steps 2 and 3 repost to the main queue as steps 0 and 1. Step 0 shows the indicator when a
 * picture load starts; step 1 hides it and ends the loading state when the load is done.
 */
public final class PictureFragmentBlock implements Blocks.Block {
    public final ExpertChannelPictureFragment fragment;
    public final int step;

    public PictureFragmentBlock(ExpertChannelPictureFragment fragment, int step) {
        this.fragment = fragment;
        this.step = step;
    }

    @Override
    public final void b() {
        switch (this.step) {
            case 0:
                this.fragment.setIndicatorHidden(false);
                break;
            case 1:
                this.fragment.setIndicatorHidden(true);
                this.fragment.setLoading(false);
                break;
            case 2:
                OperationQueue.getMainQueue().addOperation(new PictureFragmentBlock(this.fragment, 0));
                break;
            default:
                OperationQueue.getMainQueue().addOperation(new PictureFragmentBlock(this.fragment, 1));
                break;
        }
    }
}
