/*
 * Runs one deferred call chosen by kind. Kinds 0 and 1 pass the payload as a ChatRoomMessage to
 * the target's onItemAdded or onItemUpdated, and any other kind loads a captured image from the
 * file, with the target as the log tag supplier and the payload as a Bitmap array. The field types
 * are loose, so the caller must pair each kind with matching objects or the casts throw
 * ClassCastException.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

import java.io.File;

public final class DelegateBlock
        implements Blocks.Block {

    public final Cloneable        payload;

    public final Object file;

    public final Object                  target;

    public final int kind;

    /**
     * The argument order is kind, payload, file, target, which differs from the field order.
     */
    public DelegateBlock(int i, Cloneable payload, Object file, Object target)
    {
        this.kind   = i;
        this.file   = file;
        this.target     = target;
        this.payload    = payload;
    }

    @Override
    public final void b()
    {
        int i = this.kind;
        Cloneable cloneable = this.payload;
        Object object = this.target;
        switch (i) {
            case 0:
                ((ItemCallback) object).onItemAdded(
                        (ChatRoomMessage) cloneable);
                return;
            case 1:
                ((ItemCallback) object).onItemUpdated(
                        (ChatRoomMessage) cloneable);
                return;
            default:
                ChatRoomFragment.loadCapturedImage((File) this.file, (LogTagSupplier) object,
                        (Bitmap[]) cloneable);
                return;
        }
    }
}
