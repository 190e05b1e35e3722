/*
 * Failure callback that logs one of three fixed error messages under the given log tag, picking
 * the message by the kind passed at construction; it shows nothing to the user.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.jackfelle.jfkit.data.Blocks;

public final class ChannelFailureBlock2 implements Blocks.FailureBlock {

    public final LogTagSupplier logTag;
    public final int kind;

    public ChannelFailureBlock2(final LogTagSupplier logTag, final int kind) {
        this.logTag = logTag;
        this.kind = kind;
    }

    @Override
    public final void i(final Throwable e) {
        // Kind 0 is a channel image download, 1 a channel list update, and any other value a chat
        // room image download; the throwable itself is not logged.
        switch (this.kind) {
            case 0: {
                Logger2.error(this.logTag, "Failed to download chat channel image.");
                return;
            }
            case 1: {
                Logger2.error(this.logTag, "Failed to update chat channels.");
                return;
            }
            default: {
                Logger2.error(this.logTag, "Failed to download chat room image.");
            }
        }
    }

}
