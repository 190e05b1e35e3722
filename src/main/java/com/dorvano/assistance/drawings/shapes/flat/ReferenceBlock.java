package com.dorvano.assistance.drawings.shapes.flat;

import com.dorvano.persistence.EmptyStorage;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * A block that acts on a weakly held object, if it is still alive. Kind 8: a chat rooms syncer
 * whose delay has passed schedules its sync now.
 */
public final class ReferenceBlock implements Blocks.Block {
    public final WeakReference reference;
    public final int kind;

    public ReferenceBlock(WeakReference reference, int kind) {
        this.reference = reference;
        this.kind = kind;
    }

    @Override
    public void b() {
        switch (this.kind) {
            default: {
                EmptyStorage syncer = (EmptyStorage) this.reference.get();
                if (syncer != null) {
                    syncer.scheduleSync(0L);
                }
                break;
            }
        }
    }
}
