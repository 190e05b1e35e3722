/*
 * Block that clears slot 0 of a shared one-element Operation array, so every holder of that array
 * sees null there afterwards.
 */
package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;

public final class OperationClearBlock implements Blocks.Block {

    public final Operation[] bitmapRotationOperation;
    public final int kind;

    public OperationClearBlock(final Operation[] bitmapRotationOperation, final int kind) {
        this.kind = kind;
        this.bitmapRotationOperation = bitmapRotationOperation;
    }

    @Override
    public final void b() {
        // Both branches do the same thing, so the kind value does not change the result.
        switch (kind) {
            case 0: {
                bitmapRotationOperation[0] = null;
                return;
            }
            default: {
                bitmapRotationOperation[0] = null;
            }
        }
    }

}
