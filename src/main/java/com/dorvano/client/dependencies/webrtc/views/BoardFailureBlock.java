/*
 * Handles a reported failure by logging a message chosen by kind, then posting an
 * ImmersionErrorRunnable for the same BoardView to BackgroundExecutor so that an error dialog is
 * shown.
 */
package com.dorvano.client.dependencies.webrtc.views;

import com.jackfelle.jfkit.data.Blocks;

import utils.BackgroundExecutor;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class BoardFailureBlock implements Blocks.FailureBlock
{

    // Properties
    public final int kind;
    public final LogTagSupplier callback;
    public final BoardView view;

    public BoardFailureBlock(BoardView view, LogTagSupplier callback, int kind)
    {
        this.kind = kind;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void i(Throwable e)
    {
        // Local variables
        LogTagSupplier callback = this.callback;
        BoardView view = this.view;

        // Kind 0 means a raycast failure. Every other value is treated as the anchor preparation
        // failure, so an unexpected kind still logs and shows the dialog.
        switch(this.kind)
        {
            case 0: {
                int count = BoardView.DEFAULT_VALUE;

                Logger2.info(callback, "Failed to raycast point.");

                // The runnable is given kind 0 here and kind 1 in the other branch.
                Runnable r = new ImmersionErrorRunnable(view, 0);

                BackgroundExecutor.execute(r);

                break;
            }
            default: {
                int count = BoardView.DEFAULT_VALUE;

                Logger2.info(callback, "Failed to prepare anchor3D.");

                Runnable r = new ImmersionErrorRunnable(view, 1);

                BackgroundExecutor.execute(r);

                break;
            }
        }

    }
}
