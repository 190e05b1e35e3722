package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.EmptyStorage;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * A block that acts on a weakly held object and the operation in its hook. Kind 0: a customer
 * chat room drops the temporary message in the hook. Kind 1: a chat rooms syncer sends its pending
 * room messages and states.
 */
public final class ReferenceHookBlock implements Blocks.Block {
    public final WeakReference reference;
    public final Hook hook;
    public final int kind;

    public ReferenceHookBlock(WeakReference reference, Hook hook, int kind) {
        this.reference = reference;
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public void b() {
        switch (this.kind) {
            case 0:
                // A customer file send is over: the room drops the temporary message of the file.
                Utilities.ifLet((CustomerChatRoomFragment) this.reference.get(), fragment -> fragment.removeTemporaryMessage((ChatRoomMessage) this.hook.get()), null);
                break;
            default:
                EmptyStorage.syncRoomMessages(this.reference, this.hook);
                break;
        }
    }
}
