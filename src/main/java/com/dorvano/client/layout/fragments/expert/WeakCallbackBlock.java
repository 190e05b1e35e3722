/*
 * Block that passes a channel name to an ExpertChatRoomFragment held only weakly, calling
 * onNameUpdated in mode 0 and onNameCleared in any other mode.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakCallbackBlock implements Blocks.Block {
    public final int mode;
    public final String name;
    /**
     * Weak so this block does not keep the fragment reachable; once the reference is cleared, b()
     * does nothing.
     */
    public final WeakReference reference;

    public WeakCallbackBlock(WeakReference weakReference, String str, int i2) {
        this.mode = i2;
        this.reference = weakReference;
        this.name = str;
    }

    @Override
    public final void b() {
        int i2 = this.mode;
        String str = this.name;
        WeakReference weakReference = this.reference;
        switch (i2) {
            case 0:
                int i3 = ExpertChatRoomFragment.FLAG_NONE;
                // The referent is cast to ExpertChatRoomFragment, so the reference must hold one
                // or be cleared.
                ChatRoomFragment chatRoomFragment = (ExpertChatRoomFragment) weakReference.get();
                if (chatRoomFragment != null) {
                    chatRoomFragment.onNameUpdated(str);
                    return;
                }
                return;
            default:
                int i4 = ExpertChatRoomFragment.FLAG_NONE;
                ChatRoomFragment chatRoomFragment2 = (ExpertChatRoomFragment) weakReference.get();
                if (chatRoomFragment2 != null) {
                    chatRoomFragment2.onNameCleared(str);
                    return;
                }
                return;
        }
    }
}
