package com.dorvano.assistance.drawings.shapes.flat;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.socket.BaseSocketController;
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
            // The connect timeout of a socket controller: an open still pending fails.
            case 9: {
                BaseSocketController controller = (BaseSocketController) this.reference.get();
                if (controller != null) {
                    controller.finishPending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to connect in time.", null));
                }
                break;
            }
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
